/*
 * Stores a short encoded save string in one backup file on shared storage, and reports to native
 * code through onScopeStorage whether the user gave access to that file. initialize must run
 * first, because every resolver, permission and thread call goes through the stored activity. On
 * Android 11 and later, requestSecretWritePermission tries to create the file through MediaStore
 * and then opens the system document picker; onActivityResult checks the picked file's name and
 * records its URI under the temporary key. Below Android 11 it uses the WRITE_EXTERNAL_STORAGE
 * permission and a plain File. All file contents pass through encrypt, a byte-wise XOR with the
 * Android ID, and decrypt repeats that XOR.
 */
package com.melletia.gb;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;
import android.util.Log;
import android.util.Pair;

import androidx.documentfile.provider.DocumentFile;

import com.melletia.lib.DSXDeviceInfoHelper;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxHelper;

public class StorageHelper {

	/**
	 * Preference key holding the persisted document URI that getSecretUri prefers over the default
	 * SecretUri on Android 11 and later.
	 */
	private static String KEY_SECRET_URI = "SceretFileUri";
	/**
	 * Preference key holding the URI most recently accepted by onActivityResult or
	 * onRequestPermissionResult, or an empty string after a refusal; getLastSelectedSecret reads
	 * it.
	 */
	private static String KEY_URI_TEMP = "SelectedUriTemp";
	private static String NEW_FD = "cookierun";
	private static String OLD_FD  = "cro";
	private static String BACKUP_FN = "backupdata.cro";
	/**
	 * Default document URI, used by getSecretUri on Android 11 and later when no URI has been
	 * stored.
	 */
	private static Uri SecretUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADocuments%2Fcookierun%2Fbackupdata.cro");
	/**
	 * URI used below Android 11; the callbacks and the save path compare stored strings against
	 * its toString().
	 */
	private static Uri OldSecretUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Acro%2Fbackupdata.cro");
	
	static final int REQUEST_READ = 213;
	static final int REQUEST_STORAGE = 212;
	static final int REQUEST_READ_CODE = 1212;
	/**
	 * Request code shared by the document picker and the permission request, so both results are
	 * routed to this class's two callbacks.
	 */
	static final int REQUEST_SECRET_CODE = 12032;
	
	/**
	 * Upper bound on the size of encrypt's output; longer input is cut to this many bytes.
	 */
	static final int SECRET_MAX_LEN = 18;
	/**
	 * Activity that supplies the content resolver, the GL thread and the picker launch; it stays
	 * null until initialize runs.
	 */
	static AppActivity mCurrentActivity = null;

	/**
	 * Records the activity. If the main URI key is empty, it copies a value from the alternative
	 * key into it and deletes the alternative key, so later reads only need KEY_SECRET_URI.
	 */
	public static void initialize(AppActivity activity) {
		mCurrentActivity = activity;
		
		String value = Cocos2dxHelper.getStringForKey(KEY_SECRET_URI, "");
		if( value.isEmpty() ) {
			String secretKey = "NewSecretFileUri";
			value = Cocos2dxHelper.getStringForKey(secretKey, "");
			if(!value.isEmpty()) {
				Cocos2dxHelper.setStringForKey(KEY_SECRET_URI, value);
				Cocos2dxHelper.deleteValueForKey(secretKey);
			}
		}
	}

	public static boolean isScopedStorageSupport()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	/**
	 * Handles the below-Android-11 branch of requestSecretWritePermission, whether the result
	 * comes from the real permission dialog or from the direct call there. Work runs on the GL
	 * thread, so onScopeStorage reaches native code on that thread.
	 */
	public static void onRequestPermissionResult(
		      int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_SECRET_CODE) {
			mCurrentActivity.runOnGLThread(
					new Runnable() {
						public void run() {
			            	
			            	 // When granted, the old-style URI becomes the temporary selection and
			            	 // the file's decoded contents are passed on; the string is empty when
			            	 // nothing could be read.
			            	 if ( PermissionUtil.verifyPermission(grantResults) == true ) {
				            	 Cocos2dxHelper.setStringForKey(KEY_URI_TEMP, OldSecretUri.toString());
				            	 
								String fileInfo = getReadSecretFile(getSecretFile());
			            	
			            	 	if (fileInfo.isEmpty()) {
			            	 		onScopeStorage(true, "", OldSecretUri.toString());
			            	 	} else {
			            	 		onScopeStorage(true, fileInfo, OldSecretUri.toString());
			            	 	}
			            	 }
			            	 else {
		            	 		// On refusal both the temporary and the persisted URI are cleared,
		            	 		// so getSecretUri falls back to its default on the next call.
		            	 		Cocos2dxHelper.setStringForKey(KEY_URI_TEMP, "");
		            	 		
			            		 // Remove the URI from user preference
			            		 Cocos2dxHelper.setStringForKey(KEY_SECRET_URI, "");
		            	 		onScopeStorage(false, "", "");
			            	 }
			            }
				});
		}
	}

	/**
	 * Receives the result of the ACTION_OPEN_DOCUMENT picker launched by
	 * requestSecretWritePermission. A cancelled picker gives a null intent or URI, which clears
	 * the temporary selection and reports false.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SECRET_CODE) {
			mCurrentActivity.runOnGLThread(
					new Runnable() {
						public void run() {
			            	Uri uri = null;
			            	if (data != null) {
			            		uri = data.getData();
			            	}

			            	if (uri != null) {
			                    DocumentFile file = DocumentFile.fromSingleUri(mCurrentActivity, uri);

			                    ContentResolver resolver = mCurrentActivity.getContentResolver();
			                    // Taking a persistable grant keeps read and write access to the
			                    // picked URI after the app restarts.
			                    resolver.takePersistableUriPermission(
			                            uri,
			                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
			                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			                    String nameString = file.getName();
			                    // Only a file whose display name is exactly BACKUP_FN is accepted;
			                    // any other pick reports false, still passing its URI. The
			                    // persisted key is not changed here; saveLinkUri writes it.
			                    if (nameString.equals(BACKUP_FN)) {
									Cocos2dxHelper.setStringForKey(KEY_URI_TEMP, uri.toString());

									String fileInfo = getReadSecretUri(uri);

									if (fileInfo.isEmpty()) {
										onScopeStorage(true, "", uri.toString());
									} else {
										onScopeStorage(true, fileInfo, uri.toString());
									}
								} else {
									onScopeStorage(false, "", uri.toString());
								}
							} else {
								Cocos2dxHelper.setStringForKey(KEY_URI_TEMP, "");
								onScopeStorage(false, "", "");
							}
						}
					});
		}
	}

	public static void saveLinkUri(String uri) {
		Cocos2dxHelper.setStringForKey(KEY_SECRET_URI, uri);
	}

	/**
	 * Returns the path component of the persisted URI string.
	 */
	public static String getBackupPath() {
		String uriString = Cocos2dxHelper.getStringForKey(KEY_SECRET_URI, "");
		Uri linkUri = Uri.parse(uriString);

		return linkUri.getPath();
	}


	/**
	 * Reads the size with fstat on the descriptor; it returns 0 for a null descriptor or when
	 * fstat throws.
	 */
	private static long getFileSize(ParcelFileDescriptor pfd) {

		if (pfd == null) {
			return 0;
		}

		long size = 0;
		try {
			FileDescriptor fd = pfd.getFileDescriptor();
			StructStat stat = Os.fstat(fd);

			size = stat.st_size;
		} catch (ErrnoException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Inserts a MediaStore entry named BACKUP_FN under Documents/NEW_FD, then opens and closes it
	 * for writing so that an empty file exists behind the entry.
	 */
	static void makeDefaultBackupdataCroFile() {

		try {

			Uri backupDataUri = MediaStore.Files.getContentUri("external_primary");
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, BACKUP_FN);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + NEW_FD);

			ContentResolver resolver = mCurrentActivity.getContentResolver();
			Uri uri = resolver.insert(backupDataUri, values);

			ParcelFileDescriptor fileDiscriptor = resolver.openFileDescriptor(uri, "w");
			fileDiscriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Splits the last path segment at its final dot, so "dir/save.tar.cro" gives ("save.tar",
	 * "cro"). It returns null when there is no dot, or when the only dot is the first character,
	 * as in ".cro".
	 */
	private static Pair<String, String> splitFileNameAndExtension(String filePath) {
		String fileNameWithExt = new File(filePath).getName();
		if (fileNameWithExt.lastIndexOf('.') != -1 && fileNameWithExt.lastIndexOf('.') != 0) {
			String extension = fileNameWithExt.substring(fileNameWithExt.lastIndexOf('.') + 1);
			String filename = fileNameWithExt.substring(0, fileNameWithExt.lastIndexOf('.'));
			return new Pair<>(filename, extension);
		}
		return null;
	}

	/**
	 * Strips a parenthesised number together with the whitespace around it, so "backupdata
	 * (1).cro" becomes "backupdata.cro".
	 */
	private static String removeNumberInParentheses(String input) {
		Pattern pattern = Pattern.compile("\\s*\\(\\d+\\)\\s*");
		Matcher matcher = pattern.matcher(input);
		return matcher.replaceAll("");
	}

	/**
	 * Walks every row that the given URI returns. It is true only for a row whose name had a
	 * numbered suffix, whose name without that suffix equals fileName, and whose relative path
	 * matches exactly, so a trailing slash must agree. A plain, unsuffixed match counts as false.
	 */
	private static boolean fileExists(Uri backupDataUri, String relativePath, String fileName) {
		Cursor cursor = null;
		try {
			String[] projection = {MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.RELATIVE_PATH,};
			cursor = mCurrentActivity.getContentResolver().query(backupDataUri, projection, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int nameColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
					int pathColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH);
					String displayName = cursor.getString(nameColumnIndex);
					String columnPath = cursor.getString(pathColumnIndex);
					String removedString = removeNumberInParentheses(displayName);
					if ((!displayName.equals(removedString)) && removedString.equals(fileName) && relativePath.equals(columnPath)) {
						return true;
					}
				} while (cursor.moveToNext());
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Fallback for requestSecretWritePermission when the MediaStore insert fails with a constraint
	 * error; it returns the URI of the first row matching both path and name, or null.
	 */
	private static Uri queryExistingMediaStoreFile(String relativePath, String fileName) {
	    // Obtain the content URI of the MediaStore's external storage collection
	    Uri backupDataUri = MediaStore.Files.getContentUri("external_primary");
	    
	    // Define the projection (columns to retrieve in the query)
	    String[] projection = {MediaStore.Files.FileColumns._ID};
	    
	    // Define the selection and selection arguments based on the provided relativePath and fileName
	    String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + " = ? AND " + MediaStore.Files.FileColumns.DISPLAY_NAME + " = ?";
	    String[] selectionArgs = {relativePath, fileName};
	    
	    Cursor cursor = null;
	    try {
	        // Query the MediaStore to find an existing file matching the criteria
	        cursor = mCurrentActivity.getContentResolver().query(backupDataUri, projection, selection, selectionArgs, null);
	        
	        if (cursor != null && cursor.moveToFirst()) {
	            // Extract the _ID column value of the first matching file
	            int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
	            long fileId = cursor.getLong(idColumnIndex);
	            
	            // Create the appropriate URI for the existing MediaStore file using the extracted file ID
	            return ContentUris.withAppendedId(backupDataUri, fileId);
	        } else {
	            // No matching file was found
	            return null;
	        }
	    } finally {
	        // Close the cursor to release resources
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	}

	/**
	 * Android 11 and later: probes write access to the current secret URI. On failure it tries to
	 * create the file through MediaStore, then always opens the document picker at that URI, whose
	 * result reaches onActivityResult. Below Android 11 it goes through the permission path
	 * instead.
	 */
	static void requestSecretWritePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// This local copy of getSecretUri's result, which may be the stored URI rather than
			// the default, is also the picker's initial location.
			Uri SecretUri = getSecretUri();
			ParcelFileDescriptor fileDiscriptor = null;
			try {
				fileDiscriptor = mCurrentActivity.getContentResolver().openFileDescriptor(SecretUri, "w");
				fileDiscriptor.close();
			}
			catch (SecurityException | IOException e) {
				Uri backupDataUri = MediaStore.Files.getContentUri("external_primary");
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, BACKUP_FN);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + NEW_FD);

				ContentResolver resolver = mCurrentActivity.getContentResolver();

				Uri uri = null;
				try {
					// insert 한다.
					uri = resolver.insert(backupDataUri, values);
				}
				catch (SQLiteConstraintException se2) {
					// A constraint failure here means a row with this name and path may already
					// exist; the path gets a trailing slash to match how it is queried.
					uri = queryExistingMediaStoreFile(Environment.DIRECTORY_DOCUMENTS + "/" + NEW_FD + "/", BACKUP_FN);
				}
				
				try {
					if(uri != null) {
						// The empty file is written only when no numbered copy of the name exists
						// under the folder.
						if(!fileExists(uri, Environment.DIRECTORY_DOCUMENTS + "/" + NEW_FD + "/", BACKUP_FN)) {
							fileDiscriptor = resolver.openFileDescriptor(uri, "w");
							fileDiscriptor.close();
						}
					}
				}
				catch (IOException io2) {
				} catch (SQLiteConstraintException e2) {
				}
			}
			
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			Uri initialUri = SecretUri;
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
			try {
	       	 	 // If no activity can handle the picker, the exception is ignored and
	       	 	 // onScopeStorage is not called.
	       	 	 safedk_AppActivity_startActivityForResult(mCurrentActivity, intent, REQUEST_SECRET_CODE);
            	 } catch (ActivityNotFoundException e) {
			}
		}
		else {
			if (PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
				PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_SECRET_CODE);
			}
			else {
				// Permission is already held, so the grant callback is invoked directly with one
				// granted result; both branches then end in onScopeStorage.
				onRequestPermissionResult(REQUEST_SECRET_CODE, null, new int[]{PackageManager.PERMISSION_GRANTED});
			}
		}
	}

	static void test()
	{
    }

        /**
         * Implemented in native code; this class calls it from GL-thread runnables with the grant
         * flag, the decoded file contents and the URI string.
         */
        static native void onScopeStorage(boolean permission, String stringFromJNI, String url);
        static native void onPermission();

	/**
	 * Logs the call through the imported Logger, ignores a null intent, and otherwise starts the
	 * activity for a result.
	 */
	public static void safedk_AppActivity_startActivityForResult(AppActivity activity,
			Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/melletia/gb/AppActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}

	static void log(String text)
	{
		Log.d("StorageHelper", text);
	}


	/**
	 * Writes nothing unless canReadAndWriteSecretFile passes. Output is the encoded bytes of data,
	 * capped at SECRET_MAX_LEN, and all errors are swallowed.
	 */
	public static void saveDataAtPermanentStorage(String key, String data) {

		if ( canReadAndWriteSecretFile() )
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				
				Uri uri = getSecretUri();
				ContentResolver contentResolver = mCurrentActivity.getContentResolver();

				if ( uri != null ) {
	                try {
	                	// Mode "wt" truncates the file, so a shorter string does not leave old
	                	// bytes behind.
	                	OutputStream out = contentResolver.openOutputStream(uri, "wt");
	                	if ( out != null ) {
			                out.write(encrypt(data.getBytes()));
			                out.close();
	                	}
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        else {
				// Check with Old Path
    			String storedUri = Cocos2dxHelper.getStringForKey(KEY_SECRET_URI, "");
     			
    			// Below Android 11 the file is written only when the persisted URI is the
    			// old-style one, which the permission callback set as the temporary selection.
    			if ( storedUri.equals(OldSecretUri.toString()) ) {
    				
					File file =  getSecretFile();
					
					if ( file != null ) {
						
						try {
							FileOutputStream mFileOutputStream = new FileOutputStream(file);

							byte[] encryptKey = encrypt(data.getBytes());
							try {
								mFileOutputStream.write(encryptKey);
								mFileOutputStream.close();
							} catch (IOException ex) {
								
							}
						} catch (FileNotFoundException ex) {
							
						}
					}
				}
	        }
		}
	}
	/**
	 * Opens the URI for reading, sizes the buffer from DocumentFile's reported length, reads once
	 * and decodes. Any missing file or I/O error yields an empty string.
	 */
	public static String getReadSecretUri(Uri uri) {
		
		byte[] decryptedKeyChars = null;

		ContentResolver resolver = mCurrentActivity.getContentResolver();
		ParcelFileDescriptor fileDiscriptor;
		try {
			fileDiscriptor = resolver.openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = fileDiscriptor.getFileDescriptor();

			FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
			DocumentFile file = DocumentFile.fromSingleUri(mCurrentActivity, uri);
			byte[] keyChars = new byte[(int) file.length() ];
			
			try {
				fileInputStream.read(keyChars);
				fileDiscriptor.close();
				decryptedKeyChars = decrypt(keyChars);
				
				return new String(decryptedKeyChars);
				
			} catch (IOException ex) {
				
			}
		} catch (FileNotFoundException ex) {
			return "";
		}
		
		return "";
	}


	/**
	 * Same read-and-decode as getReadSecretUri, but for a plain File sized by File.length(); it
	 * returns an empty string on errors.
	 */
	public static String getReadSecretFile(File file) {
		
		byte[] decryptedKeyChars = null;
		
		try {
			FileInputStream fileInputStream  = new FileInputStream (file);
			
			byte[] keyChars = new byte[(int) file.length() ];
			
			try {
				fileInputStream.read(keyChars);
				fileInputStream.close();
				decryptedKeyChars = decrypt(keyChars);
				
				return new String(decryptedKeyChars);
				
			} catch (IOException ex) {
				
			}
		} catch (FileNotFoundException ex) {
			return "";
		}
		
		return "";		
	}
	
	/**
	 * Reads whichever file the last picker or permission result selected. Below Android 11 only
	 * the old-style URI is honoured; otherwise it returns an empty string.
	 */
	public static String getLastSelectedSecret() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			String uriString = Cocos2dxHelper.getStringForKey(KEY_URI_TEMP, "");
			if( uriString.isEmpty() == false ) {
				Uri uriTemp = Uri.parse(uriString); 
				
				return getReadSecretUri(uriTemp);
			}
		}
		else {
			String storedUri = Cocos2dxHelper.getStringForKey(KEY_URI_TEMP, "");
 			if ( storedUri.equals(OldSecretUri.toString()) ) {
				return getReadSecretFile(getSecretFile());
			}
		}
		return "";
	}
			
	/**
	 * Returns an empty string when the file cannot be opened. Android 11 and later read through
	 * getSecretUri, while older versions read getSecretFile directly.
	 */
	public static String getDataFromPermanentStorage(String key) {

		String data = "";
		
		if ( canReadAndWriteSecretFile() )
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
	
				return getReadSecretUri(getSecretUri());
			}
			else {
				File file = getSecretFile();
				
				if ( file != null ) {
					byte[] decryptedKeyChars = null;
					
					try {
						FileInputStream fileInputStream  = new FileInputStream (file);
						
						byte[] keyChars = new byte[(int) file.length() ];
						
						try {
							fileInputStream.read(keyChars);
							fileInputStream.close();
							decryptedKeyChars = decrypt(keyChars);
							
							data = new String(decryptedKeyChars);
							
						} catch (IOException ex) {
							
						}
					} catch (FileNotFoundException ex) {
						return "";
					}
				}
			}
		}
		
		return data;
	}
	
	/**
	 * On Android 11 and later this is Documents/NEW_FD/BACKUP_FN in public storage, so the
	 * fallback runs only below Android 11. That fallback creates OLD_FD at the external storage
	 * root and returns BACKUP_FN inside it.
	 */
	private static File getSecretFile() {
		File file = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			File SDFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			File devsisterFolder = new File(SDFolder, NEW_FD);
			file = new File(devsisterFolder, BACKUP_FN);
		}
		
		if( file == null ) {
			String path = Environment.getExternalStorageDirectory().toString();
			File cookierunFolder = new File(path, OLD_FD);
			cookierunFolder.mkdirs();
			file = new File(cookierunFolder, BACKUP_FN);
		}
		
        return file;
	}

	/**
	 * Android 11 and later prefer the persisted URI and fall back to SecretUri; older versions
	 * always use OldSecretUri.
	 */
	private static Uri getSecretUri() {
		
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// From Android 11 (R)
			String uriString = Cocos2dxHelper.getStringForKey(KEY_SECRET_URI, "");
			if( uriString.isEmpty() ) {
				uri = SecretUri;
			}
			else {
				uri = Uri.parse(uriString);
			}
		}
		else {
			uri = OldSecretUri;
		}

		return uri;
	}

	/**
	 * On Android 11 and later this only tests whether the URI opens for reading; security and I/O
	 * failures both count as false. Older versions check the WRITE_EXTERNAL_STORAGE permission
	 * instead.
	 */
	public static boolean canReadAndWriteSecretFile() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Uri uri = getSecretUri();

			ContentResolver resolver = mCurrentActivity.getContentResolver();

			ParcelFileDescriptor fileDiscriptor = null;

			boolean canOpenFileDiscriptor = false;
			try {
				fileDiscriptor = resolver.openFileDescriptor(uri, "r");
				if ( fileDiscriptor != null )
				{
					canOpenFileDiscriptor = true;
					fileDiscriptor.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (SecurityException se) {
				se.printStackTrace();
			}
			return canOpenFileDiscriptor;
		}
		
		return PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	
	/**
	 * XORs the first min(output length, key length) bytes with the Android ID's bytes and copies
	 * the rest unchanged. For a 25-byte input and a 16-byte ID, the output is 18 bytes, of which
	 * 16 are XORed and 2 are copied.
	 */
	private static byte[] encrypt(byte[] targetBytes) {

		byte[] encryptKey = DSXDeviceInfoHelper.getAndroidId().getBytes();
		byte[] resultBytes = new byte[Math.min(SECRET_MAX_LEN, targetBytes.length)];

		int keySize = Math.min(resultBytes.length, encryptKey.length);

		for (int i = 0; i < keySize; i++) {
			resultBytes[i] = (byte) (encryptKey[i] ^ targetBytes[i]);
		}

		for (int i = keySize; i < resultBytes.length; i++) {
			resultBytes[i] = targetBytes[i];
		}
		return resultBytes;
	}

	/**
	 * XOR with the same key restores the input, so decoding reuses encrypt, provided the input is
	 * at most SECRET_MAX_LEN bytes and the Android ID is unchanged.
	 */
	private static byte[] decrypt(byte[] encryptedBytes) {
		return encrypt(encryptedBytes);
	}

}
