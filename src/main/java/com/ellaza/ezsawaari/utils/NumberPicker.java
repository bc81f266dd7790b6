/*
 * Builds a counter widget from a minus button, a numeric text field and a plus button. In a
 * vertical layout they are stacked as plus, field, minus; otherwise they run left to right as
 * minus, field, plus. The buttons step value by one within MINIMUM and MAXIMUM. A long press sets
 * a flag and starts RepetetiveUpdater, which repeats the step until touch-up or cancel on that
 * button clears the flag. Typed keys update value through the field's key listener.
 */
package com.ellaza.ezsawaari.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class NumberPicker extends LinearLayout
{

	// Constants
	private final long REPEAT_DELAY = 50;

	/**
	 * Each child gets this fixed size in pixels, not scaled for screen density.
	 */
	private final int ELEMENT_HEIGHT = 100;
	private final int ELEMENT_WIDTH = 100;
	/**
	 * Limits applied by the buttons; setValue and typed input use their own checks.
	 */
	private final int MINIMUM = 1;
	private final int MAXIMUM = 10;

	// Attributes
	Button increment;
	Button decrement;
	public EditText valueText;
	/**
	 * Starts at 0, below MINIMUM: increment takes it from 0 to 1, while decrement does nothing
	 * until the value is above 1.
	 */
	public Integer value;

	private Handler repeatUpdateHandler = new Handler();
	/**
	 * Set by a long press and cleared on touch-up or cancel; RepetetiveUpdater stops at its next
	 * run after the flag is cleared.
	 */
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;

	public NumberPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutParams elementParams = new LayoutParams(ELEMENT_WIDTH, ELEMENT_HEIGHT);

		// All three children are created before any is added, because the orientation decides
		// their order.
		initDecrementButton(context);
		initValueEditText(context);
		initIncrementButton(context);

		if (getOrientation() == VERTICAL)
		{
			addView(increment, elementParams);
			addView(valueText, elementParams);
			addView(decrement, elementParams);
		}
		else
		{
			addView(decrement, elementParams);
			addView(valueText, elementParams);
			addView(increment, elementParams);
		}
	}

	private void initIncrementButton(Context context)
	{
		increment = new Button(context);
		increment.setTextSize(25);
		increment.setText("+");
		increment.setTextColor(Color.WHITE);

		increment.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				increment();
			}
		});

		increment.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				autoIncrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				// Returning false lets the click still fire on release, so a long press ends with
				// one extra step.
				return false;
			}
		});

		increment.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement)
				{
					autoIncrement = false;
				}
				// Returning false leaves the event to the button's own handling, so clicks and
				// long presses still fire.
				return false;
			}
		});
	}

	private void initValueEditText(Context context)
	{
		value = 0;
		valueText = new EditText(context);
		valueText.setTextSize(22);
		valueText.setTextColor(Color.WHITE);
		valueText.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// If the text does not parse, for example when the field is empty, the old value
				// is kept. Parsed text is stored as typed, so typing 25 sets value to 25.
				int backupValue = value;
				try
				{
					value = Integer.parseInt(((EditText) v).getText().toString());
				}
				catch (NumberFormatException nfe)
				{
					value = backupValue;
				}
				return false;
			}
		});

		valueText.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					((EditText) v).selectAll();
				}
			}
		});

		valueText.setGravity(Gravity.CENTER);
		// Shows the initial 0.
		valueText.setText(value.toString());
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void initDecrementButton(Context context)
	{
		decrement = new Button(context);
		decrement.setTextSize(24);
		decrement.setText("-");
		decrement.setTextColor(Color.WHITE);
		decrement.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				decrement();
			}
		});

		decrement.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		decrement.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement)
				{
					autoDecrement = false;
				}
				return false;
			}
		});
	}

	public void increment()
	{
		// At MAXIMUM, for example 10, a press changes neither value nor text.
		if (value < MAXIMUM)
		{
			value = value + 1;
			valueText.setText(value.toString());
		}
	}

	public void decrement()
	{
		if (value > MINIMUM)
		{
			value = value - 1;
			valueText.setText(value.toString());
		}
	}

	public int getValue()
	{
		return this.value;
	}

	/**
	 * Values above MAXIMUM are clamped to it, and negative values are ignored; 0 is accepted even
	 * though the buttons never reach it. For example, setValue(15) shows 10, and setValue(-2)
	 * changes nothing.
	 */
	public void setValue(int value)
	{
		if (value > MAXIMUM)
		{
			value = MAXIMUM;
		}
		if (value >= 0)
		{
			this.value = value;
			valueText.setText(this.value.toString());
		}
	}

	/**
	 * While a flag is set, each run performs one step and posts a fresh instance after
	 * REPEAT_DELAY; increment is checked first. At a limit the runs keep going without changing
	 * anything until the button is released.
	 */
	class RepetetiveUpdater implements Runnable
	{
		public void run()
		{
			if (autoIncrement)
			{
				increment();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
			}
			else if (autoDecrement)
			{
				decrement();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
			}
		}
	}

}
