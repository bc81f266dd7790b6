/*
 * Turns JSON response strings into model lists, maps or status strings by walking Jackson's
 * streaming token parser by hand. Every method builds its own parser over the trimmed input, scans
 * top-level tokens for one wrapper key, then descends with nested loops that stop on an expected
 * END_OBJECT or END_ARRAY, so each depends on the exact nesting and key order of its response.
 * List items are created when a leading key is read and appended when a trailing key is read.
 * Several methods also write public static fields such as status, profile_picture, auto_id and the
 * fare and count strings, which callers read after the call. Parse and I/O errors are printed, and
 * whatever was gathered up to that point is returned.
 */
package com.ellaza.ezsawaari.utils;

import android.util.Log;

import com.ellaza.ezsawaari.models.BookingsModel;
import com.ellaza.ezsawaari.models.CitiesModel;
import com.ellaza.ezsawaari.models.DistanceModel;
import com.ellaza.ezsawaari.models.DriverListModel;
import com.ellaza.ezsawaari.models.FareCalculatorModel;
import com.ellaza.ezsawaari.models.HelplineNumberModel;
import com.ellaza.ezsawaari.models.NearbyPassengerModel;
import com.ellaza.ezsawaari.models.NearbyVehiclesModel;
import com.ellaza.ezsawaari.models.PassengerListModel;
import com.ellaza.ezsawaari.models.RecentTripsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class Parser {

	public static ArrayList<HashMap<String, String>> mSignUpList = new ArrayList<HashMap<String, String>>();
	/**
	 * Shared result of getLoginList. Each call clears and refills it and returns this same list,
	 * so a list held from an earlier call changes on the next call.
	 */
	public static ArrayList<HashMap<String, String>> mLoginList = new ArrayList<HashMap<String, String>>();
	/**
	 * Set only by getStartStopStatus, which resets it to empty at the start of each call.
	 */
	public static String start_stop_status = "";
	/**
	 * Written by getUserSignUpStatus and getSignUpStatus, but only getSignUpStatus resets it
	 * first, so after getUserSignUpStatus it may still hold a value from an earlier response.
	 */
	public static String status = "";
	/**
	 * Written by both sign-up parsers, neither of which resets it, so a response without
	 * profile_picture leaves the previous value in place; licence_picture behaves the same way
	 * under getSignUpStatus.
	 */
	public static String profile_picture = "";
	public static String licence_picture = "";
	/**
	 * Holds the user_id read by getSignUpStatus from the signup object, and is cleared at the
	 * start of each call.
	 */
	public static String auto_id = "";
	/**
	 * This field and the next three are set by getAutoList from keys that sit directly in the
	 * autolist object, not from per-driver entries. They are never reset, so a response without
	 * them keeps the earlier values.
	 */
	public static String total_day_fare = "";
	public static String total_night_fare = "";
	public static String estimated_time = "";
	public static String distance = "";
	/**
	 * auto_count and taxi_count are set by getNearbyList and keep their last values when a
	 * response omits them.
	 */
	public static String auto_count = "";
	public static String taxi_count = "";
	public static String fare = "";
	
	/*
	 * fetch login data
	 */

	public ArrayList<HashMap<String, String>> getLoginList(String strJson) {

		// trim runs outside the try, so a null strJson throws NullPointerException to the caller
		// here and in every method below.
		strJson = strJson.trim();
		mLoginList.clear();

		try {
			// Remembers the vehicle_registration_picture value read so far, so the city branch can
			// fill that key when city arrives first.
			String vehicleRegPicture = "";
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			// The loop ends at the first END_OBJECT it reads itself, or at end of input, where
			// nextToken returns null and hasCurrentToken is false. The login object's own tokens
			// are consumed by the inner loop, so its closing brace does not stop this loop.
			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				// getText gives the key name on FIELD_NAME tokens and literal text such as { on
				// structural tokens, so only key tokens can match the checks.
				String fieldname = jParser.getText();

				if ("login".equals(fieldname)) {

					HashMap<String, String> temp = new HashMap<String, String>();
					jParser.nextToken(); // move to the object containing user profile details

					// Reads the login object key by key. Each matched key advances once onto its
					// value and stores it as text, so values are expected to be scalars; a nested
					// object's END_OBJECT would end this loop early.
					while (jParser.nextToken() != JsonToken.END_OBJECT) {

						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("status", jParser.getText());
							// A status containing Invalid stores the map with the status and any
							// keys read before it, then leaves the inner loop. The outer loop then
							// keeps scanning for another login key.
							if (jParser.getText().contains("Invalid")) {
								mLoginList.add(temp);
								break;
							}
						}
						else if ("user_id".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("user_id", jParser.getText());
						} else if ("email".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("email", jParser.getText());
						} else if ("phone_number".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("phone_number", jParser.getText());
						} else if ("type".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("type", jParser.getText());
						} else if ("name".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("name", jParser.getText());
						} else if ("medical_conditions".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("medical_conditions", jParser.getText());
						} else if ("address".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("address", jParser.getText());
						} else if ("allergies".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("allergies", jParser.getText());
						} else if ("blood_group".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("blood_group", jParser.getText());
						} else if ("preferred_hospital".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("preferred_hospital", jParser.getText());
						} else if ("doctor_name".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("doctor_name", jParser.getText());
						} else if ("medications".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("medications", jParser.getText());
						} else if ("insurance_name".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("insurance_name", jParser.getText());
						} else if ("insurance_policy".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("insurance_policy", jParser.getText());
						} else if ("profile_picture".equals(jParser.getText())) {
							
							jParser.nextToken();
							temp.put("profile_picture", jParser.getText());
							// A passenger profile is added to the list here. Keys that follow
							// still land in the same map, because the list holds a reference to
							// it.
							mLoginList.add(temp);
						}
						
						// driver profile fields
						
						else if ("auto_driver_name".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("auto_driver_name", jParser.getText());
						} else if ("auto_number".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("auto_number", jParser.getText());
						} else if ("picture".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("picture", jParser.getText());
						} else if ("licence_picture".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("licence_picture", jParser.getText());
						}else if ("vehicle_registration_picture".equals(jParser.getText())) {
							jParser.nextToken();
							vehicleRegPicture = jParser.getText();
							temp.put("vehicle_registration_picture", vehicleRegPicture);
						} else if ("vehicle_registration_number".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("vehicle_registration_number", jParser.getText());
						} else if ("address".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("address", jParser.getText());
						} else if ("vehicle_type".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("vehicle_type", jParser.getText());
						} else if ("city".equals(jParser.getText())) {
							jParser.nextToken();
							temp.put("city", jParser.getText());
							
							// When city is read before vehicle_registration_picture,
							// vehicleRegPicture is still an empty string, so the key is stored
							// empty. The later vehicle_registration_picture branch then overwrites
							// it in the map that is already in the list.
							if(temp.get("vehicle_registration_picture") == null){
								temp.put("vehicle_registration_picture", vehicleRegPicture);
							}
							// A driver profile is added when city is read, so city marks the point
							// at which a driver entry joins the result.
							mLoginList.add(temp);
						}
						
					}

				}

			}

		} catch (JsonParseException e) {
			// Failures are only printed. The method returns whatever mLoginList holds at this
			// point, which may be empty or partly filled.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mLoginList;
	}
	
	/*
	 * fetch list of all cities
	 */
	
	public ArrayList<CitiesModel> getCitiesList(String strJson){
		strJson = strJson.trim();
		ArrayList<CitiesModel> citiesModelArrayList = new ArrayList<CitiesModel>();
		// Index 0 is always a placeholder with a name but no id or coordinates. Real cities start
		// at index 1, and a failed parse returns a list of size 1.
		CitiesModel citiesModel = new CitiesModel();
		citiesModel.setCityName("Select City");
		citiesModelArrayList.add(citiesModel);
		
		try{
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);
			
			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {
				String fieldname = jParser.getText();
				Log.i("fieldname", fieldname);
				if ("cities".equals(fieldname)) {
					jParser.nextToken();	// for cities
					jParser.nextToken();	// for {
					
					// Together, the two advances step over the value's START_ARRAY and the first
					// element's START_OBJECT, so this loop starts on that object's keys. The
					// cities value is therefore expected as an array wrapping one object.
					while (jParser.nextToken() != JsonToken.END_OBJECT) {

						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
							// The comparison is case-sensitive. Any other status leaves the loop
							// before city is read, while continue moves straight on to the next
							// key.
							if(jParser.getText().equals("Success")){
								continue;
							}else {
								break;
							}
						}
						else if ("city".equals(jParser.getText())) {
							// Steps onto the START_ARRAY of the city list. Each outer pass below
							// reads an element's START_OBJECT, or END_ARRAY when the list is done,
							// and the inner loop reads that element's keys.
							jParser.nextToken();
							
							while (jParser.nextToken() != JsonToken.END_ARRAY) {
								while ((jParser.nextToken() != JsonToken.END_OBJECT)) {

									if ("city_id".equals(jParser.getText())) {
										jParser.nextToken();
										// A new model starts only at city_id and is added only at
										// longitude, so each item needs city_id first and
										// longitude last. Keys read before city_id land on the
										// previous model, which for the first item is the
										// placeholder.
										citiesModel = new CitiesModel();
										citiesModel.setCityID(jParser.getText());
									} else if ("city_name".equals(jParser.getText())) {
										jParser.nextToken();
										citiesModel.setCityName(jParser.getText());
									} else if ("latitude".equals(jParser.getText())) {
										jParser.nextToken();
										citiesModel.setLatitude(jParser.getText());
									} else if ("longitude".equals(jParser.getText())) {
										jParser.nextToken();
										citiesModel.setLongitude(jParser.getText());
										citiesModelArrayList.add(citiesModel);
									}
								}
							}
						}
					}
				}
			}
		}catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return citiesModelArrayList;
	}
	
	
	/*
	 * fetch some nearby vehicles
	 */
	
	public ArrayList<NearbyVehiclesModel> getNearbyList(String strJson) {
		
		strJson = strJson.trim();
		ArrayList<NearbyVehiclesModel> nearbyVehiclesModelArrayList = new ArrayList<NearbyVehiclesModel>();
		NearbyVehiclesModel nearbyVehiclesModel = null;

		try {
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();
				Log.i("fieldname", fieldname);

				if ("nearby_vehicle".equals(fieldname)) {

					jParser.nextToken(); // move to next word of this array
					jParser.nextToken(); // move to next array
					// As in getCitiesList, the two advances assume the value is an array whose
					// first element is the object read by this loop.
					while (jParser.nextToken() != JsonToken.END_OBJECT) {
						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
							// Unlike the other status checks, this one ignores case. A non-success
							// status stops the loop before any vehicles are read.
							if(jParser.getText().equalsIgnoreCase("Success"))
								continue;
							else
								break;
						} 
						else if ("auto_count".equals(jParser.getText())) {
							jParser.nextToken();
							auto_count = jParser.getText();
						} 
						else if ("taxi_count".equals(jParser.getText())) {
							jParser.nextToken();
							taxi_count = jParser.getText();
						} 
						else if ("vehicle".equals(jParser.getText())) {
							jParser.nextToken(); // move to next JSON array
							
							while (jParser.nextToken() != JsonToken.END_ARRAY) {
								while ((jParser.nextToken() != JsonToken.END_OBJECT)) {
									if ("vehicle_type".equals(jParser.getText())) {
										jParser.nextToken();
										// Each vehicle starts at vehicle_type and is appended at
										// long. A lat or long read before any vehicle_type calls a
										// setter on null, and the resulting NullPointerException
										// is not caught here.
										nearbyVehiclesModel = new NearbyVehiclesModel();
										nearbyVehiclesModel.setVehicleType(jParser.getText());
									} else if ("lat".equals(jParser.getText())) {
										jParser.nextToken();
										nearbyVehiclesModel.setLatitude(jParser.getText());
									} else if ("long".equals(jParser.getText())) {
										jParser.nextToken();
										nearbyVehiclesModel.setLongitude(jParser.getText());
										nearbyVehiclesModelArrayList.add(nearbyVehiclesModel);
									}
								}
							}
						}
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nearbyVehiclesModelArrayList;
	}
	
	/*
	 * fetch nearby passenger vehicle
	 */
	
	public ArrayList<NearbyPassengerModel> getNearbyPassengerList(String strJson) {

		strJson = strJson.trim();
		ArrayList<NearbyPassengerModel> nearbyPassengerModelArrayList = new ArrayList<NearbyPassengerModel>();
		NearbyPassengerModel nearbyPassengerModel = null;
		
		try {
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();
				
				if ("nearby_passenger".equals(fieldname)) {

					jParser.nextToken(); // move to next word of this array
					jParser.nextToken(); // move to next array
					// Same array-wrapping-one-object layout as getNearbyList. The status
					// comparison here is case-sensitive.
					while (jParser.nextToken() != JsonToken.END_OBJECT) {

						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
							if(jParser.getText().equals("Success"))
								continue;
							else
								break;
						}
						if ("passenger".equals(jParser.getText())) {
							jParser.nextToken(); // move to next JSON array
							while (jParser.nextToken() != JsonToken.END_ARRAY) {
								while ((jParser.nextToken() != JsonToken.END_OBJECT)) {

									if ("source_lat".equals(jParser.getText())) {
										jParser.nextToken();
										// source_lat opens an entry and source_long appends it.
										// Other keys in an element are passed over without effect.
										nearbyPassengerModel = new NearbyPassengerModel();
										nearbyPassengerModel.setLatitude(jParser.getText());
									} else if ("source_long".equals(jParser.getText())) {
										jParser.nextToken();
										nearbyPassengerModel.setLongitude(jParser.getText());
										nearbyPassengerModelArrayList.add(nearbyPassengerModel);
									}
								}
							}

						}
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nearbyPassengerModelArrayList;
	}

	
	/*
	 * check validation of user sign up
	 */
	
	public String getUserSignUpStatus(String strJson) {
		// Stays empty when the signup object has no user_id or parsing fails, so an empty return
		// means no id was read.
		String user_id = "";
		strJson = strJson.trim();

		try {
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();

				if ("signup".equals(fieldname)) {
					
					jParser.nextToken(); // move to next JSON object
					while (jParser.nextToken() != JsonToken.END_OBJECT) {

						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
								// The status is stored in the static field rather than returned.
								// No status value stops this loop, unlike getSignUpStatus.
								status = jParser.getText();
							
						}
						if ("user_id".equals(jParser.getText())) {
							jParser.nextToken();
							user_id = jParser.getText();
						}
						
						if ("profile_picture".equals(jParser.getText())) {
							jParser.nextToken();
							profile_picture = jParser.getText();
						}
					}

				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return user_id;
	}

	
	/*
	 * parse fare calculation
	 */
	
	public ArrayList<FareCalculatorModel> fareCalculatorList(String strJson) {

		strJson = strJson.trim();
		ArrayList<FareCalculatorModel> fareModelArrayList = null;
		FareCalculatorModel fareModel = null;

		try {
			// Created before any parsing, so this method never returns null; a failure yields an
			// empty or partial list.
			fareModelArrayList = new ArrayList<FareCalculatorModel>();
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();

				if ("fare_calculator".equals(fieldname)) {
					// fare_calculator is read directly as an array of objects, without a status
					// wrapper or the extra advance used by the status-wrapped responses.
					jParser.nextToken(); // move to next JSON array
					while (jParser.nextToken() != JsonToken.END_ARRAY) {
						while ((jParser.nextToken() != JsonToken.END_OBJECT)) {
							if ("total_day_fare".equals(jParser.getText())) {
								jParser.nextToken();
								// total_day_fare must precede the other three keys and distance
								// must come last among them. Otherwise a setter runs on null, or
								// an entry is appended before it is complete.
								fareModel = new FareCalculatorModel();
								fareModel.setTotalDayFare(jParser.getText());
							}

							if ("total_night_fare".equals(jParser.getText())) {
								jParser.nextToken();
								fareModel.setTotalNightFare(jParser.getText());
							}
							
							if ("estimated_time".equals(jParser.getText())) {
								jParser.nextToken();
								fareModel.setEstimatedTime(jParser.getText());
							}
							
							if ("distance".equals(jParser.getText())) {
								jParser.nextToken();
								fareModel.setDistance(jParser.getText());
								fareModelArrayList.add(fareModel);
							}
						}

					}

				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fareModelArrayList;
	}
	
	/*
	 * get sign up status
	 */
	
	public String getSignUpStatus(String strJson) {
		// Resetting status and auto_id makes an empty return mean that no status key was read. The
		// picture fields are not reset.
		status = "";
		auto_id = "";
		strJson = strJson.trim();

		try {
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();

				if ("signup".equals(fieldname)) {
					
					jParser.nextToken(); // move to next JSON object
					while (jParser.nextToken() != JsonToken.END_OBJECT) {

						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
							// Only the exact lowercase success lets the loop go on to read user_id
							// and the pictures. Any other status is returned at once, and auto_id
							// stays empty unless user_id came before status.
							if(!jParser.getText().equals("success")){
								status = jParser.getText();
								break;
							}else{
								status = jParser.getText();
							}
							
						}
						if ("user_id".equals(jParser.getText())) {
							jParser.nextToken();
							auto_id = jParser.getText();
						}
						if ("profile_picture".equals(jParser.getText())) {
							jParser.nextToken();
							profile_picture = jParser.getText();
						}
						if ("licence_picture".equals(jParser.getText())) {
							jParser.nextToken();
							licence_picture = jParser.getText();
						}
					}

				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/*
	 * Parse distance and locations of source and destination location
	 */
	
	public ArrayList<DistanceModel> parseLocationsDistances(String strJson) {

		ArrayList<DistanceModel>  distanceModelArrayList = new ArrayList<DistanceModel>();
		DistanceModel distanceModel = null;
		strJson = strJson.trim();
		// This local shadows the static field of the same name, so this method never changes
		// Parser.distance. It carries a leg's distance text until start_address is read.
		String distance ="";
		try {

			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);
			
			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();
				if ("routes".equals(fieldname)) {
					jParser.nextToken(); // move second word of this array
					while (jParser.nextToken() != JsonToken.END_OBJECT) {
						
						// Passes over the route's tokens one at a time until the first END_ARRAY
						// it meets. Nested objects do not stop it, so only a key named legs is
						// acted on.
						while ((jParser.nextToken() != JsonToken.END_ARRAY)) {
							
							if ("legs".equals(jParser.getText())) {
								jParser.nextToken(); // move to next JSON array
								while (jParser.nextToken() != JsonToken.END_OBJECT) {
									
									// Same scheme one level down: each leg's tokens are scanned
									// until an END_ARRAY, and the branches below pick out their
									// keys wherever those keys fall.
									while ((jParser.nextToken() != JsonToken.END_ARRAY)) {
										
										// The distance object's text is kept in the local string
										// rather than in the model, because the duration branch
										// below replaces distanceModel with a new one.
										if ("distance".equals(jParser.getText())) {
											jParser.nextToken(); // move second word of this array
											while (jParser.nextToken() != JsonToken.END_OBJECT) {
												if ("text".equals(jParser.getText())) {
													jParser.nextToken(); // move next word of this array
													distanceModel = new DistanceModel();
													distance = jParser.getText();
												}
												
											}
											
										}
										
										else if ("duration".equals(jParser.getText())) {
											jParser.nextToken(); // move second word of this array
											// The model finally added is the one created here, so
											// duration must come before end_address and
											// start_address within a leg.
											distanceModel = new DistanceModel();
											while (jParser.nextToken() != JsonToken.END_OBJECT) {
												if ("text".equals(jParser.getText())) {
													jParser.nextToken(); // move next word of this array
													distanceModel.setDuration(jParser.getText());
												}
											}
											
										} else if ("end_address".equals(jParser.getText())) {
											jParser.nextToken(); // move next word of this array
											distanceModel.setEndLocation(jParser.getText());
											
										} else if ("start_address".equals(jParser.getText())) {
											jParser.nextToken(); // move next word of this array
											distanceModel.setStartLocation(jParser.getText());
											// start_address completes an entry. For a leg with
											// distance text 5.2 km and duration text 12 mins,
											// followed by end_address and start_address, one model
											// holds all four values, and the saved distance is
											// cleared for the next leg.
											distanceModel.setDistance(distance);
											distance = "";
											distanceModelArrayList.add(distanceModel);
										
										} else if ("start_location".equals(jParser.getText())) {
											// Only steps onto the value's opening token. Its inner
											// keys then pass through the scan without matching any
											// branch.
											jParser.nextToken(); // move next word of this array
											
										} 

									}
								}
							}
						}

					}
				} else if (jParser.getCurrentToken() == JsonToken.FIELD_NAME) {
					// Another key's value is passed over whole, so an array of objects before routes
					// does not end this loop at its first nested END_OBJECT.
					jParser.nextToken();
					// skipChildren jumps to the matching end of an object or array value and does
					// nothing for a scalar, which the single nextToken above has already reached.
					jParser.skipChildren();
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return distanceModelArrayList;
	}
	
	
	/*
	 * getting start and stop status
	 */
	
	public String getStartStopStatus(String strJson) {
		// Cleared first, so an empty return means no status was found inside the message object.
		start_stop_status = "";
		strJson = strJson.trim();
		
		try {
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();

				// message is expected to hold an object. Only its status key is read, and other
				// keys are passed over.
				if ("message".equals(fieldname)) {
					
					jParser.nextToken(); // move to next JSON object
					while (jParser.nextToken() != JsonToken.END_OBJECT) {

						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
							start_stop_status = jParser.getText();
						}
					}

				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return start_stop_status;
	}
	
	/*
	 * getting the helpline numbers
	 */
	
	public ArrayList<HelplineNumberModel> parseHelplineNumbers(String strJson){
		strJson = strJson.trim();
		ArrayList<HelplineNumberModel>  helplineNumberModelArrayList = new ArrayList<HelplineNumberModel>();
		HelplineNumberModel helplineNumberModel = null;
		
		try{
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);
			
			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();
				if ("helplineinfo".equals(fieldname)) {
					jParser.nextToken(); // move second word of this array
					
					
					while (jParser.nextToken() != JsonToken.END_ARRAY) {
						
						while ((jParser.nextToken() != JsonToken.END_OBJECT)) {
							
							// helplineinfo is an array of objects. An entry is opened by title and
							// appended at image_url, so those keys must come first and last in
							// each element.
							if ("title".equals(jParser.getText())) {
								jParser.nextToken();
								helplineNumberModel = new HelplineNumberModel();
								helplineNumberModel.setTitle(jParser.getText());
								
							} else if ("helpline_no".equals(jParser.getText())) {
								jParser.nextToken();
								helplineNumberModel.setNumber(jParser.getText());
								
							} else if ("image_url".equals(jParser.getText())) {
								jParser.nextToken();
								helplineNumberModel.setImageUrl(jParser.getText());
								helplineNumberModelArrayList.add(helplineNumberModel);
							} 
						}
					}
				}
			}
			
		}catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return helplineNumberModelArrayList;
	}

	
	/*
	 * fetching the auto driver list
	 */
	
	public ArrayList<DriverListModel> getAutoList(String strJson) {

		ArrayList<DriverListModel> driverListModelArrayList = null;
		DriverListModel driverModel = null;
		strJson = strJson.trim();
		
		try {
			// Created before parsing, so an empty list means the response listed no drivers, while
			// null signals a status containing No.
			driverListModelArrayList = new ArrayList<DriverListModel>();
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();

				if ("autolist".equals(fieldname)) {
					jParser.nextToken(); // move to next JSON object
					while (jParser.nextToken() != JsonToken.END_OBJECT) {
						
						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
							// a status containing "No" means no autos were found
							if(jParser.getText().contains("No")){
								// Callers receive null rather than an empty list in this case.
								driverListModelArrayList = null;
								break;
							}
							else{
								continue;
							}
						}
						
						// These four summary keys sit beside autoinfo in the autolist object and
						// go to static fields. continue moves to the next key once a value is
						// stored.
						if ("total_day_fare".equals(jParser.getText())) {
							jParser.nextToken();
							total_day_fare = jParser.getText();
							continue;
						}
						if ("total_night_fare".equals(jParser.getText())) {
							jParser.nextToken();
							total_night_fare = jParser.getText();
							continue;
						} 
						if ("estimated_time".equals(jParser.getText())) {
							jParser.nextToken();
							estimated_time = jParser.getText();
							continue;
						} 
						if ("distance".equals(jParser.getText())) {
							jParser.nextToken();
							distance = jParser.getText();
							continue;
						} 

						// autoinfo is an array of driver objects. A driver is opened by
						// auto_driver_name and appended at arrival_time, and a per-driver distance
						// goes into the model, not the static distance field.
						if ("autoinfo".equals(jParser.getText())) {
							
							jParser.nextToken(); // move to next JSON array

							while (jParser.nextToken() != JsonToken.END_ARRAY) {

								while ((jParser.nextToken() != JsonToken.END_OBJECT)) {

									if ("auto_driver_name".equals(jParser.getText())) {
										jParser.nextToken();
										driverModel = new DriverListModel();
										driverModel.setDriverName(jParser.getText());
									} else if ("auto_number".equals(jParser.getText())) {
										jParser.nextToken();
										driverModel.setVehicleNumber(jParser.getText());
									} else if ("phone_number".equals(jParser.getText())) {
										jParser.nextToken();
										driverModel.setPhoneNumber(jParser.getText());
									} else if ("distance".equals(jParser.getText())) {
										jParser.nextToken();
										driverModel.setDistance(jParser.getText());
									} else if ("price".equals(jParser.getText())) {
										jParser.nextToken();
										driverModel.setPrice(jParser.getText());
									} else if ("profile_picture".equals(jParser.getText())) {
										jParser.nextToken();
										driverModel.setProfilePicture(jParser.getText());
									} else if ("arrival_time".equals(jParser.getText())) {
										jParser.nextToken();
										driverModel.setArrivalTime(jParser.getText());
										driverListModelArrayList.add(driverModel);
									}

								}
								
							}
						}
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return driverListModelArrayList;
	}
	
	/*
	 * get list of passengers
	 */
	
	public ArrayList<PassengerListModel> getPassengerList(String strJson) {

		ArrayList<PassengerListModel> passengerListModelArrayList = null;
		PassengerListModel passengerListModel = null;
		strJson = strJson.trim();

		try {
			passengerListModelArrayList = new ArrayList<PassengerListModel>();
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();

				if ("passengerlist".equals(fieldname)) {
					jParser.nextToken(); // move to next JSON object
					while (jParser.nextToken() != JsonToken.END_OBJECT) {

						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
							// a status containing "No" means no passengers were found
							if (jParser.getText().contains("No")) {
								// null here separates a No status from a response that simply
								// lists no passengers, which yields an empty list.
								passengerListModelArrayList = null;
								break;
							} else {
								continue;
							}
						}
						if ("passenger".equals(jParser.getText())) {
							jParser.nextToken(); // move to next JSON array

							while (jParser.nextToken() != JsonToken.END_ARRAY) {

								while ((jParser.nextToken() != JsonToken.END_OBJECT)) {

									if ("trip_id".equals(jParser.getText())) {
										jParser.nextToken();
										// trip_id opens each entry and distance appends it, so
										// every element must list trip_id first and distance last
										// among these keys.
										passengerListModel = new PassengerListModel();
										passengerListModel.setTripId(jParser.getText());
									} else if ("passenger_id"
											.equals(jParser.getText())) {
										jParser.nextToken();
										passengerListModel.setPassengerId(jParser.getText());
									} else if ("source".equals(jParser.getText())) {
										jParser.nextToken();
										passengerListModel.setSource(jParser.getText());
									} else if ("destination"
											.equals(jParser.getText())) {
										jParser.nextToken();
										passengerListModel.setDestination(jParser.getText());
									} else if ("time".equals(jParser.getText())) {
										jParser.nextToken();
										passengerListModel.setTime(jParser.getText());
									} else if ("fare".equals(jParser.getText())) {
										jParser.nextToken();
										passengerListModel.setFare(jParser.getText());
									} else if ("distance"
											.equals(jParser.getText())) {
										jParser.nextToken();
										passengerListModel.setDistance(jParser.getText());
										passengerListModelArrayList.add(passengerListModel);
									}

								}
							}
						}
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return passengerListModelArrayList;
	}
	
	/*
	 * fetch recent trips of passenger
	 */
	
	public ArrayList<RecentTripsModel> getRecentTripsList(String strJson) {

		ArrayList<RecentTripsModel> recentTripsModelArrayList = null;
		RecentTripsModel recentTripsModel = null;
		strJson = strJson.trim();

		try {
			recentTripsModelArrayList = new ArrayList<RecentTripsModel>();
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();

				if ("recent_searches".equals(fieldname)) {
					jParser.nextToken(); // move to next JSON array
					while (jParser.nextToken() != JsonToken.END_ARRAY) {

						while ((jParser.nextToken() != JsonToken.END_OBJECT)) {

							if ("source".equals(jParser.getText())) {
								jParser.nextToken();
								// recent_searches is read as a bare array with no status check.
								// source opens an entry and destination appends it.
								recentTripsModel = new RecentTripsModel();
								recentTripsModel.setSource(jParser.getText());
							} else if ("destination"
									.equals(jParser.getText())) {
								jParser.nextToken();
								recentTripsModel.setDestination(jParser.getText());
								recentTripsModelArrayList.add(recentTripsModel);
							} 

						}
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return recentTripsModelArrayList;
	}
	
	/*
	 * get all passenger trip schedule
	 */
	
	public ArrayList<BookingsModel> getBookingList(String strJson) {
		
		strJson = strJson.trim();
		ArrayList<BookingsModel> bookingsModelArrayList = new ArrayList<BookingsModel>();
		BookingsModel bookingsModel = null;

		try {
			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(strJson);

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {

				String fieldname = jParser.getText();
				
				if ("passenger_trip".equals(fieldname)) {

					jParser.nextToken(); // move to next word of this array
					jParser.nextToken(); // move to next array
					// As in getCitiesList, passenger_trip is expected as an array wrapping one
					// object that holds status and trips.
					while (jParser.nextToken() != JsonToken.END_OBJECT) {

						if ("status".equals(jParser.getText())) {
							jParser.nextToken();
							// The comparison is case-sensitive. When status comes before trips,
							// any other status leaves trips unread and returns an empty list.
							if(jParser.getText().equals("Success"))
								continue;
							else
								break;
						}
						if ("trips".equals(jParser.getText())) {
							jParser.nextToken(); // move to next JSON array
							while (jParser.nextToken() != JsonToken.END_ARRAY) {
								while ((jParser.nextToken() != JsonToken.END_OBJECT)) {

									if ("trip_id".equals(jParser.getText())) {
										jParser.nextToken();
										// trip_id opens each booking and trip_status_datetime
										// appends it, so those keys must come first and last in
										// each trip object.
										bookingsModel = new BookingsModel();
										bookingsModel.setTripId(jParser.getText());
									} else if ("src_address".equals(jParser.getText())) {
										jParser.nextToken();
										bookingsModel.setSource(jParser.getText());
									} else if ("dest_address".equals(jParser.getText())) {
										jParser.nextToken();
										bookingsModel.setDestination(jParser.getText());
									} else if ("trip_status".equals(jParser.getText())) {
										jParser.nextToken();
										bookingsModel.setStatus(jParser.getText());
									} else if ("trip_status_datetime".equals(jParser.getText())) {
										jParser.nextToken();
										bookingsModel.setDateTime(jParser.getText());
										bookingsModelArrayList.add(bookingsModel);
									}
								}

							}

						}
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bookingsModelArrayList;
	}

}
