/*
 * Fetches the deskboard settings by posting the request built by WebService to the configured URL,
 * and turns the reply into menu data held on the application object. The reply's color list is
 * read first. When success is 1, each entry appends a position code, a background colour and a
 * text colour to the application's menuActivity, menuColor and menuTextColor lists. A second pass
 * then walks menuActivity and appends a label and an icon name for each known code to menuName and
 * menuImage. Callers run executeWebservice and then read getSuccess, getIsLogout and getMessage;
 * message is only assigned when parsing throws.
 */
package com.fennenix.webservice;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSGetDeskboard {

	private Activity context;
	/**
	 * Read from the reply's success key; only the value 1 leads to menu data being stored.
	 */
	private int success;
	private String message;
	/**
	 * Only updated when the reply carries the is-logout key, so a reused instance keeps an earlier
	 * call's value when the key is absent.
	 */
	private int is_logout;
	/**
	 * Application object whose menu lists receive the parsed entries.
	 */
	private NKLTApplication nkltApplication;
	
	public WSGetDeskboard(Activity context) {
		this.context=context;
		// The cast requires the app's Application object to be an NKLTApplication; any other type
		// throws ClassCastException here.
		nkltApplication=(NKLTApplication) context.getApplicationContext();
	}
	public int getIsLogout() 
	{
		return is_logout;
	}
	public String getMessage()
	{
		return message;
	}
	public int getSuccess()
	{
		return success;
	}
	
	public void executeWebservice()
	{
		// Sends the request and parses the reply on the calling thread; results are left in fields
		// and in the application's lists rather than returned.
		String response = WebService.postData(context.getString(R.string.url), WebService.generateGetDeskboardSettingRequestJson(context));
		parseJSONResponse(response);

	}
	private void parseJSONResponse(String response) {
		Log.v("TAG", "response : "+response);
		 try {
			
			 JSONObject settingsObject = new JSONObject(response);
			 // The color list is read before success, so a reply without it jumps to the catch
			 // block and success keeps its previous value.
			 JSONArray jArray = settingsObject.getJSONArray(context.getString(R.string.param_deskboard_colorlist));
	         success = settingsObject.getInt(context.getString(R.string.param_success));
			 if(settingsObject.has(context.getString(R.string.param_is_logout)))
	          {
	        	 is_logout = settingsObject.getInt(context.getString(R.string.param_is_logout));
	          }
	         if(success==1)
	         {
	        
	          // Entries are appended in reply order, so index i names the same menu entry in all
	          // three lists, behind any entries already there.
	          for(int i=0; i<jArray.length(); i++)
	          {	 
	        	 JSONObject json_data = jArray.getJSONObject(i);
	        	 String position = json_data.getString(context.getString(R.string.param_deskboard_getposition));	 
	        	 
	        	nkltApplication.menuActivity.add(position);
	        	nkltApplication.menuColor.add(Util.getLong2argb(json_data.getString(context.getString(R.string.param_deskboard_color))));
	        	nkltApplication.menuTextColor.add(Util.getLong2argb(json_data.getString(context.getString(R.string.param_deskboard_textcolor))));
	          }
	          // Map each menu position to its label and a black or white icon depending on the text colour
	          for(int i=0; i<nkltApplication.menuActivity.size(); i++)
	          {
	        	 Util.setLanguage(context);
		          // The second pass visits every entry of menuActivity, including any present
		          // before this call, and matches its code as a string; a code outside 0 to 7 adds
		          // nothing to menuName or menuImage, so those two lists then hold fewer entries
		          // than menuActivity.
		          if(nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("0"))
		          {
		        	  nkltApplication.menuName.add(context.getString(R.string.deskboard_take_away));
		        	  // Only Color.BLACK, opaque black, selects the black icon. Any other text
		        	  // colour, including a near-black one, selects the white icon.
		        	  if((Integer) nkltApplication.menuTextColor.get(i)==Color.BLACK)
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_take_away_black));
		        	  }
		        	  else
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_take_away_white));
		        	  }
		        	  
		          }
		          else if(nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("1"))
		          {
		        	  nkltApplication.menuName.add(context.getString(R.string.deskboard_delivery));
		        	  // The same black test picks the delivery icon; it unboxes the stored colour,
		        	  // so the element must be an Integer or the cast throws into the catch block.
		        	  if((Integer) nkltApplication.menuTextColor.get(i)==Color.BLACK)
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_delivery_black));
		        	  }
		        	  else
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_delivery_white));
		        	  }
		        	  
		          }
		          else if (nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("2"))
		          {
		        	  nkltApplication.menuName.add(context.getString(R.string.deskboard_place));
		        	  if((Integer) nkltApplication.menuTextColor.get(i)==Color.BLACK)
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_place_black));
		        	  }
		        	  else
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_place_white));
		        	  }
		        	  
		          }
		          else if(nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("3"))
		          {
		        	  nkltApplication.menuName.add(context.getString(R.string.deskboard_pickup));
		        	  if((Integer) nkltApplication.menuTextColor.get(i)==Color.BLACK)
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_pick_up_black));
		        	  }
		        	  else
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_pick_up_white));
		        	  }	        	  
		          }
		          else if(nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("4"))
		          {
		        	  nkltApplication.menuName.add(context.getString(R.string.deskboard_change_user));
		        	  if((Integer) nkltApplication.menuTextColor.get(i)==Color.BLACK)
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_change_user_black));
		        	  }
		        	  else
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_change_user_white));
		        	  }
		        	  
		          }
		          else if(nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("5"))
		          {
		        	  nkltApplication.menuName.add(context.getString(R.string.deskboard_info));
		        	  if((Integer) nkltApplication.menuTextColor.get(i)==Color.BLACK)
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_info_black));
		        	  }
		        	  else
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_info_white));
		        	  }
		        	  
		          }
		          
		          else if(nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("6"))
		          {
		        	  nkltApplication.menuName.add(context.getString(R.string.deskboard_log));
		        	  if((Integer) nkltApplication.menuTextColor.get(i)==Color.BLACK)
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_log_black));
		        	  }
		        	  else
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_log_white));
		        	  }
		        	  
		          }
		          else if(nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("7"))
		          {
		        	  nkltApplication.menuName.add(context.getString(R.string.deskboard_report_damage));
		        	  if((Integer) nkltApplication.menuTextColor.get(i)==Color.BLACK)
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_report_demage_black));
		        	  }
		        	  else
		        	  {
		        		  nkltApplication.menuImage.add(context.getString(R.string.color_report_demage_white));
		        	  }
		        	  
		          }
	          }
	          // Trimming only shrinks capacity; sizes and order of the five lists are unchanged.
	          nkltApplication.menuImage.trimToSize();
	          nkltApplication.menuActivity.trimToSize();
			  nkltApplication.menuColor.trimToSize();
			  nkltApplication.menuTextColor.trimToSize();
			  nkltApplication.menuName.trimToSize();
	         }
    	     // Runs for any parsed reply whatever its success value, but is skipped when any step
    	     // above throws.
    	     nkltApplication.addAppseeEvent();
	      } catch (Exception e) {
		      e.printStackTrace();
		      // The server's own message is never read in this class, so this error string is its
		      // only text, and success and is_logout keep whatever was set before the failure.
		      message=context.getString(R.string.wserror);
		      
	     }
		
	}
	
}
