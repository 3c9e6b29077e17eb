/*
 * Reads, searches, creates, updates and deletes device contacts through the Android contacts
 * provider and returns the results as JSON. One shared instance, obtained with getInstance, holds
 * the Context used for every provider query, so getInstance must run before any other method.
 * searchContactsWithName builds on displayContacts and filters its id and display-name list;
 * displayDetailContacts expands one contact ID into names, phones, emails and photo. The write
 * methods each build one batch of provider operations and report the result in resultCode as the
 * string "0" or "1", while the read methods put the integer 0.
 */
package com.alvaza.core.common;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsManager {
	final static String TAG = "KEMP ContactsManager";
	private static ContactsManager mInstance = null;
	private static Context mContext = null;

	String resultContact = null;
	/**
	 * Contact ID of the latest detail, update or delete request; those methods write it and then
	 * use it in their provider selections.
	 */
	private String mId;
	
	
	/**
	 * Creates the instance on the first call and keeps that call's context; later calls return the
	 * same instance and ignore their argument, so the first context passed in serves all provider
	 * access.
	 */
	public static ContactsManager getInstance(Context context) {
		if (mInstance == null) {
			mContext = context;
			mInstance = new ContactsManager();
		}
		return mInstance;
	}
	/**
	 * Loads every contact through displayContacts and keeps those whose display name contains the
	 * trimmed search text, ignoring case, e.g. "kim " matches "Lee Kimball". An empty or all-blank
	 * search matches every contact. Returns the JSON text of {resultCode:0, result:[{id,
	 * fullname}]} with the name escaped as below; no match gives an empty result array.
	 */
	public String searchContactsWithName(String searchName) throws JSONException {
		JSONArray contactInfosJsonArr = displayContacts().getJSONArray("result");
		
		JSONArray searchedArray = new JSONArray();
		String trimmedName = searchName.trim();
		for(int i = 0; i < contactInfosJsonArr.length(); i++) {
			JSONObject contactInfo = (JSONObject) contactInfosJsonArr.get(i);
			String fullname = (String) contactInfo.get("fullname"); // fullname
			if(fullname.toUpperCase().contains(trimmedName.toUpperCase())) {
				// Commas become the literal text "&comma;", e.g. "Kim, Lee" -> "Kim&comma; Lee".
				if(fullname.contains(",")) {
					KempLog.d(TAG, "before fullname : " + fullname);
					fullname = fullname.replaceAll(",", "&comma;");
					KempLog.d(TAG, "after fullname : " + fullname);				
				}
				// replace treats its arguments as plain text, and the Java literal holds two
				// backslashes, so each single quote gains two backslash characters: O'Neil becomes
				// O\\'Neil.
				if(fullname.contains("'")) {
					KempLog.d(TAG, "before fullname : " + fullname);
					fullname = fullname.replace("'", "\\\\'");
					KempLog.d(TAG, "after fullname : " + fullname);				
				}
				// Double quotes get the same treatment, each gaining two backslash characters in
				// front.
				if(fullname.contains("\"")) {
					KempLog.d(TAG, "before fullname : " + fullname);
					fullname = fullname.replace("\"", "\\\\\"");
					KempLog.d(TAG, "after fullname : " + fullname);				
				}
				JSONObject searchedContact = new JSONObject();
				searchedContact.put("id", contactInfo.get("id")); // id
				searchedContact.put("fullname", fullname); // fullname 
				searchedArray.put(searchedContact);
			}
		}
		
		JSONObject returnResult = new JSONObject();
		returnResult.put("resultCode", 0);
		returnResult.put("result", searchedArray);
		return returnResult.toString();
	}
	
	/**
	 * Runs one query over all contacts with no filter, projection or sort order and returns
	 * {resultCode:0, result:[{id, fullname}]} built from each contact's ID and display name. Rows
	 * whose ID or display name is null are left out, but the logged count still includes them.
	 */
	public JSONObject displayContacts() throws JSONException {
		long lasttime = System.currentTimeMillis();

		JSONArray resultArr = new JSONArray();
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		int i = 0;
		// An empty cursor skips the loop; the cursor is still closed and an empty result array is
		// returned.
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				JSONObject resultObj = new JSONObject();
				i++;
				String id = null;
				String name = null;

				int indexId = cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
				int indexFullName = cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);

				id = cur.getString(indexId);
				name = cur.getString(indexFullName);
				
				if (id != null && name != null) {
					resultObj.put("id", id);
					resultObj.put("fullname", name); // fullname 
					resultArr.put(resultObj);
				}
			}
		}
		cur.close();
		// Elapsed query and read time converted to seconds, e.g. 1500 ms is logged as 1.5sec.
		long ret = System.currentTimeMillis() - lasttime;
		KempLog.e("test", "Time diff:" + (ret / 1000.0f) + "sec");

		KempLog.d(TAG, "Contact Count : " + i);

		JSONObject returnResult = new JSONObject();
		returnResult.put("resultCode", 0);
		returnResult.put("result", resultArr);
		return returnResult;
	}

	/**
	 * Looks up one contact's name, phone, email and photo rows by contact ID and returns an object
	 * with the keys id, fullname, firstName, lastName, workNumber, mobileNumber, homeNumber,
	 * homeEmail, workEmail and image. Every key is always present; a value that was not found
	 * becomes an empty string.
	 */
	public JSONObject displayDetailContacts(String id) throws JSONException {
		String mFirstName = null;
		String mLastName = null;
		String mMobileNumber = null;
		String mHomeNumber = null;
		String mWorkNumber = null;
		String mEmail = null;
		String mWorkEmail = null;
		Bitmap mContactImage = null;
		String mDisplayName = null;
		
		JSONObject resultObj = new JSONObject();
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, null);
		// The query over all contacts only decides whether the lookups run at all: with no
		// contacts on the device, no per-contact query runs and the name, phone, email and photo
		// values stay empty.
		if (cur.getCount() > 0) {
			mId = id;
			// getting Name.
			Cursor nCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + " = ? AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
					new String[] { mId, StructuredName.CONTENT_ITEM_TYPE }, null);
			// If the contact has several structured-name rows, the last one read wins.
			while (nCur.moveToNext()) {
				int indexGivenName = nCur.getColumnIndexOrThrow(ContactsContract.Data.DATA2);
				int indexFamilyName = nCur.getColumnIndexOrThrow(ContactsContract.Data.DATA3);
				int indexFullName = nCur.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);
				
				String checkNull = "";
				// The given-name column goes to mLastName and the family-name column to
				// mFirstName, matching createContact, which stores its firstName argument as the
				// family name, so the two keys round-trip.
				mLastName = nCur.getString(indexGivenName);
				mFirstName = nCur.getString(indexFamilyName);
				mDisplayName = nCur.getString(indexFullName);
				// When both name parts are null or empty, lastName falls back to the display name,
				// e.g. a contact saved only as "Mom" is returned with lastName "Mom" and firstName
				// "".
				if((mLastName == null || mLastName.equals(checkNull)) && (mFirstName == null || mFirstName.equals(checkNull))){
					mLastName = mDisplayName;
				}
				
			}
			nCur.close();

			BitmapFactory.decodeResource(mContext.getResources(), android.R.drawable.ic_menu_myplaces);

			Cursor pCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + " = ? AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
					new String[] { mId, Phone.CONTENT_ITEM_TYPE }, null);
			
			int dataColumn = pCur.getColumnIndexOrThrow(ContactsContract.Data.DATA1);
			int typeColumn = pCur.getColumnIndexOrThrow(ContactsContract.Data.DATA2);
			while (pCur.moveToNext()) {
				
				// Number 
				String data =  pCur.getString(dataColumn);
				
				// phone type 
				int type =  pCur.getInt(typeColumn);
				
				// Only home, mobile, work and work-mobile numbers are kept, and both work types
				// share workNumber. A later row of the same type replaces an earlier one, but an
				// empty number never replaces a value.
				switch (type) {
				
					case Phone.TYPE_HOME: 
						if (data != null && data.length() > 0){
							mHomeNumber = data;
						}
					break;
					case Phone.TYPE_MOBILE: 
						
						if (data != null && data.length() > 0){
							mMobileNumber = data;
						}
					break;
					case Phone.TYPE_WORK:
					case Phone.TYPE_WORK_MOBILE: 
						if (data != null && data.length() > 0){
							mWorkNumber = data;
						}
					break;
	
					default:
					break;
				}
			}
			
			// End of getting Number
			
			// start getting Image
			Uri my_contact_Uri = Uri.withAppendedPath(
					ContactsContract.Contacts.CONTENT_URI, mId);
			
			// The stream carries the contact's thumbnail photo; null means the contact has no
			// photo and image stays empty.
			InputStream photo_stream = ContactsContract.Contacts
					.openContactPhotoInputStream(mContext.getContentResolver(), my_contact_Uri);
			
			if (photo_stream != null) {
				BufferedInputStream buf = new BufferedInputStream(photo_stream);
				Bitmap my_btmp = BitmapFactory.decodeStream(buf);
				mContactImage = my_btmp;
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			pCur.close();
			
			// Start Getting Email
			Cursor eCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + " = ? AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
					new String[] { mId, Email.CONTENT_ITEM_TYPE }, null);

			
			int emailDataColumn = eCur.getColumnIndexOrThrow(ContactsContract.Data.DATA1);
			int emailTypeColumn = eCur.getColumnIndexOrThrow(ContactsContract.Data.DATA2);
			
			while (eCur.moveToNext()) {

				String emailData = eCur.getString(emailDataColumn);
				int emailType = eCur.getInt(emailTypeColumn);

				// Home emails go to homeEmail, while work and other emails share workEmail, with
				// the same rule that a later non-empty row replaces an earlier one.
				switch (emailType) {

				case Email.TYPE_HOME:
					if (emailData != null && emailData.length() > 0) {
						mEmail = emailData;
					}
					break;
				case Email.TYPE_WORK:
				case Email.TYPE_OTHER:
					if (emailData != null && emailData.length() > 0) {
						mWorkEmail = emailData;
					}
					break;

				default:
					break;
				}
			}
			eCur.close();
			// End of Getting Email 
		}
		cur.close();
		// Each put runs inside this try so that a failure adds an error message to the object
		// instead of ending the method.
		try {
			if (mId != null) {
				resultObj.put("id", mId);
			}
			else {
				resultObj.put("id", "");
			}
			
			if (mDisplayName != null) {
				resultObj.put("fullname", mDisplayName); // fullname 
			}
			else {
				resultObj.put("fullname", ""); // fullname 
			}
			
			if (mFirstName != null) {
				resultObj.put("firstName", mFirstName);
			}
			else {
				resultObj.put("firstName", "");
			}
			
			if (mLastName != null) {
				resultObj.put("lastName", mLastName);
			}
			else {
				resultObj.put("lastName", "");
			}
			
			if (mWorkNumber != null) {
				resultObj.put("workNumber", mWorkNumber);
			}
			else {
				resultObj.put("workNumber", "");
			}
			
			if (mMobileNumber != null) {
				resultObj.put("mobileNumber", mMobileNumber);
			}
			else {
				resultObj.put("mobileNumber", "");
			}
			
			if (mHomeNumber != null) {
				resultObj.put("homeNumber", mHomeNumber);
			}
			else {
				resultObj.put("homeNumber", "");
			}
			
			if (mEmail != null) {
				resultObj.put("homeEmail", mEmail);
			}
			else {
				resultObj.put("homeEmail", "");
			}
			
			if (mWorkEmail != null) {
				resultObj.put("workEmail", mWorkEmail);
			}
			else {
				resultObj.put("workEmail", "");
			}
			if (mContactImage != null) {
				// The value is the decoded Bitmap object itself, not encoded text.
				resultObj.put("image", mContactImage); // bitmap
			}
			else {
				resultObj.put("image", "");
			}
			
			KempLog.d(TAG, "resultObj : " +  resultObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			resultObj.put("error", e.getMessage());
			
		}
		return resultObj;

	}
	
	/**
	 * Inserts one raw contact plus its data rows in a single batch. Every field gets a row, even
	 * when its value is null or empty. The image comes as Base64 text and is stored as the photo's
	 * bytes. Returns resultCode as the string "0" or "1".
	 */
	public JSONObject createContact(String firstName, String lastName, String mobilePhone, String workphone, String homePhone,
			String email, String workEmail, String image) throws JSONException {
		JSONObject resultObj = new JSONObject();
		
		ContentResolver cr = mContext.getContentResolver();

		ArrayList<ContentProviderOperation> ops =
			new ArrayList<ContentProviderOperation>();
   
			// This raw contact insert must stay first in the list, because every data row below
			// refers back to index 0 to take the new raw contact's ID. With a null account type
			// and name, the raw contact belongs to no sync account.
			ops.add(ContentProviderOperation.newInsert(
		        ContactsContract.RawContacts.CONTENT_URI)
		        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
		        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null )
		        .build());
			
			ops.add(ContentProviderOperation.newInsert(
			        ContactsContract.Data.CONTENT_URI)
			        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
			        .withValue(ContactsContract.Data.MIMETYPE,
			        StructuredName.CONTENT_ITEM_TYPE)
			        .withValue(StructuredName.FAMILY_NAME, firstName)
			        .withValue(StructuredName.GIVEN_NAME, lastName)
			        .build());
			
			// Both name parts share the single structured-name row above.
			
			ops.add(ContentProviderOperation.newInsert(
			        ContactsContract.Data.CONTENT_URI)
			        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
			        .withValue(ContactsContract.Data.MIMETYPE,
			        Phone.CONTENT_ITEM_TYPE)
			        .withValue(Phone.NUMBER, mobilePhone)
			        .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
			        .build());

			// The work number is stored with the work-mobile type, which displayDetailContacts
			// reads as workNumber and which updateContact later matches.
			ops.add(ContentProviderOperation.newInsert(
			        ContactsContract.Data.CONTENT_URI)
				        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
				        .withValue(ContactsContract.Data.MIMETYPE,
				        	Phone.CONTENT_ITEM_TYPE)
				        .withValue(Phone.NUMBER, workphone)
				        .withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE)
				        .build());

			ops.add(ContentProviderOperation.newInsert(
			        ContactsContract.Data.CONTENT_URI)
			        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
			        .withValue(ContactsContract.Data.MIMETYPE,
			         	Phone.CONTENT_ITEM_TYPE)
			        .withValue(Phone.NUMBER, homePhone)
			        .withValue(Phone.TYPE, Phone.TYPE_HOME)
			        .build());
			
			ops.add(ContentProviderOperation.newInsert(
			        ContactsContract.Data.CONTENT_URI)
			        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
			        .withValue(ContactsContract.Data.MIMETYPE,
			        	Email.CONTENT_ITEM_TYPE)
			        .withValue(Email.DATA, email)
			        .withValue(Email.TYPE, Email.TYPE_HOME)
			        .build());
			
			ops.add(ContentProviderOperation.newInsert(
			        ContactsContract.Data.CONTENT_URI)
			        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
			        .withValue(ContactsContract.Data.MIMETYPE,
			        	Email.CONTENT_ITEM_TYPE)
			        .withValue(Email.DATA, workEmail)
			        .withValue(Email.TYPE, Email.TYPE_WORK)
			        .build());

			// Base64.decode runs while the batch is built, outside the try below, so invalid
			// Base64 text throws IllegalArgumentException to the caller instead of producing
			// resultCode "1".
			ops.add(ContentProviderOperation.newInsert(
			        ContactsContract.Data.CONTENT_URI)
			        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
			        .withValue(ContactsContract.Data.MIMETYPE,
			        	ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
			        .withValue(Photo.PHOTO, Base64.decode(image, Base64.DEFAULT))
			        .build());
			
		// applyBatch runs the operations in list order; the catch turns any failure into an error
		// message with resultCode "1".
		try {
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
		
			resultObj.put("resultCode", "0");
			
			} catch (Exception e) {
				e.printStackTrace();
				resultObj.put("error", e.getMessage());
				resultObj.put("resultCode", "1");
			}
		return resultObj;
	}
	
	/**
	 * Overwrites fields in existing data rows of the given contact ID, matched by mimetype and,
	 * for phones and emails, by type as well. No row is ever inserted, so a field whose row does
	 * not exist, e.g. a contact without a home number, stays unchanged. The image is Base64 text
	 * decoded to photo bytes, and resultCode is "0" or "1" as in createContact.
	 */
	public JSONObject updateContact(String id, String firstName, String lastName, String mobilePhone, String workphone, String homePhone,
			String email, String workEmail, String image) throws JSONException {
		JSONObject resultObj = new JSONObject();
		mId = id;
		ContentResolver cr = mContext.getContentResolver();

		ArrayList<ContentProviderOperation> ops =
			new ArrayList<ContentProviderOperation>();

		// The two name parts are written by separate operations on the same structured-name rows:
		// the firstName argument goes to the family name here, then lastName to the given name.
		ops.add(ContentProviderOperation.newUpdate(
		        ContactsContract.Data.CONTENT_URI)
		        .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " +
		                ContactsContract.Data.MIMETYPE + "=?",
		                new String[]{mId, StructuredName.CONTENT_ITEM_TYPE})
		                .withValue(StructuredName.FAMILY_NAME, firstName)
		                .build());
		
		ops.add(ContentProviderOperation.newUpdate(
	            ContactsContract.Data.CONTENT_URI)
	        .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " +
	                ContactsContract.Data.MIMETYPE + "=?",
	                new String[]{mId, StructuredName.CONTENT_ITEM_TYPE})
	        .withValue(StructuredName.GIVEN_NAME, lastName)
	        .build());
		
		ops.add(ContentProviderOperation.newUpdate(
		        ContactsContract.Data.CONTENT_URI)
		        .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " +
		                ContactsContract.Data.MIMETYPE + "=? AND " + Phone.TYPE + "=?",
		                new String[]{mId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE)})
		        .withValue(Phone.NUMBER, mobilePhone)
	        	.build());

		// Only a work-mobile row is matched, so a number saved with the plain work type keeps its
		// value even though displayDetailContacts shows it as workNumber.
		ops.add(ContentProviderOperation.newUpdate(
		        ContactsContract.Data.CONTENT_URI)
			        .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " +
		                ContactsContract.Data.MIMETYPE + "=? AND " + Phone.TYPE + "=?",
		                new String[]{mId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_WORK_MOBILE)})
			        .withValue(Phone.NUMBER, workphone)
		        	.build());

		ops.add(ContentProviderOperation.newUpdate(
		        ContactsContract.Data.CONTENT_URI)
		        .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " +
		                ContactsContract.Data.MIMETYPE + "=? AND " + Phone.TYPE + "=?",
		                new String[]{mId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_HOME)})
		        .withValue(Phone.NUMBER, homePhone)
		        .build());
		
		ops.add(ContentProviderOperation.newUpdate(
		        ContactsContract.Data.CONTENT_URI)
		        .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " +
		                ContactsContract.Data.MIMETYPE + "=? AND " + Email.TYPE + "=?",
		                new String[]{mId, Email.CONTENT_ITEM_TYPE, String.valueOf(Email.TYPE_HOME)})
		        .withValue(Email.DATA, email)
		        .build());
		
		// Only a work-type email is matched; an other-type email that displayDetailContacts
		// reports as workEmail is not changed.
		ops.add(ContentProviderOperation.newUpdate(
		        ContactsContract.Data.CONTENT_URI)
		        .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " +
		                ContactsContract.Data.MIMETYPE + "=? AND " + Email.TYPE + "=?",
		                new String[]{mId, Email.CONTENT_ITEM_TYPE, String.valueOf(Email.TYPE_WORK)})
		        .withValue(Email.DATA, workEmail)
		        .build());

		// As in createContact, the Base64 decode runs before the try, so bad image text throws to
		// the caller.
		ops.add(ContentProviderOperation.newUpdate(
		        ContactsContract.Data.CONTENT_URI)
		        .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " +
		                ContactsContract.Data.MIMETYPE + "=?",
		                new String[]{mId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE})
		        .withValue(Photo.PHOTO, Base64.decode(image, Base64.DEFAULT))
		        .build());
		
	try {
		cr.applyBatch(ContactsContract.AUTHORITY, ops);
	
		resultObj.put("resultCode", "0");
		
		} catch (Exception e) {
			e.printStackTrace();
			resultObj.put("error", e.getMessage());
			resultObj.put("resultCode", "1");
		}
	return resultObj;
}
	

	/**
	 * Removes every raw contact linked to the given contact ID with a single-operation batch.
	 * Returns resultCode "0", or "1" together with the error message when the provider call fails.
	 */
	public JSONObject deleteContact(String id) throws JSONException {
		mId = id;
		JSONObject resultObj = new JSONObject();
		ContentResolver cr = mContext.getContentResolver();
		
		ArrayList<ContentProviderOperation> ops =
				new ArrayList<ContentProviderOperation>();
		
		String where = ContactsContract.RawContacts.CONTACT_ID + "=?";
		String[] params = new String[] {mId};
		
		ops.add(ContentProviderOperation.newDelete(
		        ContactsContract.RawContacts.CONTENT_URI)
		        .withSelection(where, params)
		        .build());
		
		try {
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
			resultObj.put("resultCode", "0");
		} catch (RemoteException e) {
			e.printStackTrace();
			resultObj.put("error", e.getMessage());
			resultObj.put("resultCode", "1");
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			resultObj.put("error", e.getMessage());
			resultObj.put("resultCode", "1");
		}
		return resultObj;
	}
}
