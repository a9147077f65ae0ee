/*
 * Dropbox storage backend driven through the apiClient object: the constructor turns fixed
 * settings into a session, and connect first tries the stored token pair before falling back to
 * login(). Navigation is purely local, with currentDir as a File-path cursor that every name is
 * resolved against and that ensureLogin resets to rootDir. Writes are deferred: openOutput hands
 * out a stream to a cache file and queues an UploadJob, and copyTo sends the queued files once
 * copyToInternal returns. Reads pass a remote path and a cache file to apiClient and return a
 * stream over the cache file; metadata holds the last directory result, shared by getRootEntry and
 * listFiles.
 */
package com.belsanor.backup.boxnet;

import android.text.TextUtils;
import android.util.Log;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.error.SessionException;
import com.belsanor.backup.config.DropboxConfig;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class DropboxTransport extends StorageBackend
{
	/**
	 * Every remote call in this class goes through this one instance.
	 */
	private final com.a.a.d apiClient = new com.a.a.d();

	/**
	 * Starts as the object built from the settings JSON; connect and login replace it with what
	 * apiClient returns, and connect treats a null result as an unusable token.
	 */
	public com.a.a.f session;
	/**
	 * Token pair from the config; connect clears both when the token attempt yields no session, so
	 * later connects go straight to login().
	 */
	private String accessKey;
	private String accessSecret;
	private final File rootDir;
	/**
	 * Cursor for all relative names; changed only locally and reset to rootDir by ensureLogin.
	 */
	private File currentDir;

	/**
	 * Filled by openOutput and drained in order by copyTo.
	 */
	private final ArrayList uploadJobs;
	com.a.a.e accountInfo;
	/**
	 * Fetched by getRootEntry only while null, but overwritten by every listFiles call, so
	 * getRootEntry reuses whatever directory was listed last.
	 */
	com.a.a.h metadata;

	Vector pendingUploads = new Vector();
	Vector transferQueue = new Vector();

	public DropboxTransport(DropboxConfig config) throws UnsupportedEncodingException, JSONException
	{
		super("", config.getUsername(), config.getPassword());
		
		// The settings go to apiClient.a as a UTF-8 JSON byte stream; put can throw the declared
		// JSONException and getBytes the UnsupportedEncodingException.
		JSONObject settings = new JSONObject();
        settings.put("consumer_key", "YOUR_CONSUMER_KEY");
        settings.put("consumer_secret", "YOUR_CONSUMER_SECRET");
        settings.put("server", "api.dropbox.com");
        settings.put("content_server", "api-content.dropbox.com");
        settings.put("port", 80);
        String json = settings.toString(); 
        InputStream is = new ByteArrayInputStream(json.getBytes("UTF-8"));
		this.session = apiClient.a(is);
		
		this.accessKey = config.getAccessTokenKey();
		this.accessSecret = config.getAccessTokenSecret();
		// no directory (the default) is the Dropbox root
		String directory = TextUtils.isEmpty(config.getDirectory()) ? "/" : config.getDirectory();
		this.rootDir = new File(directory);
		currentDir = new File(directory);
		uploadJobs = new ArrayList();
	}

	@Override
	public void disconnect()
	{
	}

	@Override
	public void connect() throws IOException
	{
		// A null session back from the token call means the token is not usable: both halves are
		// cleared and login() runs instead.
		boolean connect = false;
		if (session != null && !TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(accessSecret)) 
		{
			session = apiClient.a(accessKey, accessSecret, session);
			if (session != null) 
				connect = true; 
			else 
			{
				accessKey = null;
				accessSecret = null;
			}
		}
		if (!connect)
		{
			// login() codes: 1 is success, 0 and 2 surface as network errors, any other session
			// status as an authentication failure; e.g. login returning 2 because session was null
			// throws the network-error message.
			switch (login())
			{
				case 0:
				case 2:
				{
					throw new IOException(BackupApplication.getResourceString(R.string.dropboxtransport_network_error));
				}
				case 1:
					break;
				default:
					throw new IOException(BackupApplication.getResourceString(R.string.error_auth_failed));
			}
		}
	}
	

	@Override
	public RemoteFile getRootEntry() throws IOException
	{
		String path = "";
		if (metadata == null)
		{
			// The empty third argument is passed as is.
			metadata = apiClient.a(DROPBOX, currentDir.getAbsolutePath(), path);
		}
		// A null result gives a null entry rather than an exception; any metadata.k other than
		// HTTP 200 is reported as a wrong path.
		if (metadata == null)
		{
			return null;
		} else if (metadata.k != HttpStatus.SC_OK)
		{
			throw new IOException(BackupApplication.getResourceString(R.string.dropboxtransport_wrong_path));
		} else
			return new FileEntry(metadata);
	}

	@Override
	public void changeDirectory(RemoteFile remoteFile)
	{
		// No remote call checks that the path exists.
		currentDir = new File(remoteFile.getPath());
	}

	@Override
	public void changeDirectory(String name)
	{
		// ".." moves to the parent, a leading slash is absolute, and anything else resolves under
		// currentDir; e.g. /Backups with "photos" becomes /Backups/photos.
		if (name.equals(".."))
		{
			currentDir = currentDir.getParentFile();
		} else if (name.startsWith("/"))
		{
			currentDir = new File(name);
		} else
		{
			File dir = new File(currentDir, name);
			currentDir = dir;
		}
	}

	@Override
	public void makeDirectory(String name) throws SessionException
	{
		// The absolute path under currentDir goes to apiClient.a; a com.a.a.k failure becomes a
		// SessionException.
		File newDir = new File(currentDir, name);
		try
		{
			apiClient.a(DROPBOX, newDir.getAbsolutePath());
		} catch (com.a.a.k e)
		{
			throw new SessionException();
		}
	}

	@Override
	public boolean exists(String name)
	{
		return false;
	}

	@Override
	public boolean ensureLogin()
	{
		// No remote call is made, so this always returns true.
		currentDir = new File(rootDir.getAbsolutePath());
		return true;
	}

	@Override
	protected OutputStream openOutput(String name) throws IOException
	{
		// The job stores currentDir as it is now, so a later changeDirectory does not redirect
		// this file; a failure opening the cache file is reported with the temp-directory message.
		File tempFile = FileUtils.createCacheFile(name);
		
		OutputStream output;
		try
		{
			output = new BufferedOutputStream(new FileOutputStream(tempFile), 4096);
		} catch (IOException ioe)
		{
			throw new IOException(BackupApplication.getResourceString(R.string.err_create_temp_diretory));
		}
		// the data goes to a cache file that copyTo uploads afterwards
		uploadJobs.add(new UploadJob(name, tempFile.getAbsolutePath(), currentDir.getAbsolutePath()));
		return output;
	}
	
	@Override
	public InputStream openStream(String name) throws IOException
	{		
		File dropFile;
		// A name already starting with currentDir's path is used as a full path, otherwise it
		// resolves under currentDir; e.g. with /b, "/b/x" stays /b/x and "x" becomes /b/x.
		if (name.startsWith(currentDir.getPath()))
			dropFile = new File(name);
		else
			dropFile = new File(currentDir, name);
		
		// The cache file is passed to apiClient.a with the remote path; a com.a.a.k failure is
		// logged and rethrown as a download error.
		File tempFile = FileUtils.createCacheFile(name);
		try
		{
			apiClient.a(DROPBOX, dropFile.getAbsolutePath(), tempFile);
		}	
		catch (com.a.a.k e)
		{
			Log.e(TAG, e.getMessage(), e);
			throw new IOException(BackupApplication.getResourceString(R.string.error_download_file));
		}
		
		
		try
		{
			return new BufferedInputStream(new TempFileInputStream(tempFile), 4096);
		} catch (FileNotFoundException fne)
		{
			throw new IOException(BackupApplication.getResourceString(R.string.err_create_temp_diretory));
		}
		
	}

	@Override
	public ArrayList listFiles()
	{
		// Always refetches and replaces the cached metadata; returns null when nothing came back
		// or metadata.p is null.
		metadata = apiClient.a(DROPBOX, currentDir.getAbsolutePath(), "");
		
		ArrayList fileEntries = null;
		if (metadata != null && metadata.p != null)
		{
			fileEntries = new ArrayList();
			// Outside "/" a parent entry comes first, size 0 and Long.MAX_VALUE, so a browser can
			// go up; e.g. listing /a/b adds an entry named a with path /a.
			if (!"/".equals(metadata.f))
			{
				File parentFile = new File(metadata.f).getParentFile();
				if (parentFile != null)
				{
					FileEntry parent = new FileEntry(parentFile.getName(), 0L, parentFile.getPath(), true, true, Long.MAX_VALUE);
					fileEntries.add(parent);
				}
			}
			
			// Each child in metadata.p becomes one entry after the parent entry.
			for (com.a.a.h dent : (ArrayList<com.a.a.h>) metadata.p)
			{
				fileEntries.add(new FileEntry(dent));
			}
		}
		return fileEntries;
	}

	@Override
	public String getDisplayName()
	{
		return currentDir.getPath();
	}

	@Override
	public boolean deleteFile(String name)
	{
		// deleteFile and deleteDirectory make the identical two-argument apiClient.b call on the
		// name resolved under currentDir.
		File dropFile = new File(currentDir, name);
		return apiClient.b(DROPBOX, dropFile.getAbsolutePath());
	}
	
	@Override
	public boolean deleteDirectory(String dir)
	{
		File dropFile = new File (currentDir, dir);
		
		return apiClient.b(DROPBOX, dropFile.getAbsolutePath());
	}

	/**
	 * Logs in with the stored credentials.
	 * 
	 * @return 1 on success, 0 if the account info request failed,
	 *         2 if there was no token or an exception occurred,
	 *         otherwise the authentication status
	 */
	private int login()
	{
		// If the credential call yields a null session, reading session.h throws and the catch
		// leaves res at 2, the same as any other exception.
		int res = 2;
		// PROVERIT ETO ZNACHENIE !!!
		
		if (session != null)
		{
			try
			{
				if (!apiClient.a())
				{
					session = apiClient.a(session, user, password);
					if (this.session.h != 1) 
					{    
						Log.e(TAG, "login() Authenticate error: " + this.session.h + " " + this.session.k + " " + this.session.l);
						return this.session.h;
					}
				}
				this.accountInfo = this.apiClient.b();
				// Status 300 or above counts as an account error; e.g. 401 gives 0 and 200 gives
				// 1.
				boolean err = accountInfo.k >= HttpStatus.SC_MULTIPLE_CHOICES;
				if (err) 
				{
					Log.e(TAG, "Account error: " + accountInfo.k + " " + accountInfo.l);
					res = 0;
				} 
				else 
	            {
	                res = 1;
	            }
			}
			catch (Exception e)
			{
				Log.e(TAG, "Error in logging in.", e);
			}
				
		}
		return res;
	}
	

	private static final String TAG = DropboxTransport.class.getSimpleName();
	/**
	 * Passed as the first argument of every path call on apiClient.
	 */
	public static final String DROPBOX = "dropbox";

	@Override
	public boolean toParentDirectory()
	{		
		// Moves the cursor locally with no remote check.
		currentDir = currentDir.getParentFile();
		return true;
	}

	@Override
	public StorageType getType()
	{
		return StorageType.DROPBOX;
	}

	@Override
	public boolean rename(String oldPath, String newPath)
	{
		// Both names resolve under currentDir, and the three-argument apiClient.b gets the two
		// absolute paths.
		File dropFileOld = new File(currentDir, oldPath); 
		File dropFileNew = new File(currentDir, newPath);
		
		return apiClient.b(DROPBOX, dropFileOld.getAbsolutePath(), dropFileNew.getAbsolutePath());
	}

	@Override
	public void copyTo(String inFilepath, String outFilename, boolean archive, String password, TaskProgress progress) throws IOException
	{
		// Queued jobs are sent only after copyToInternal returns, under the uploadJobs lock.
		super.copyToInternal(inFilepath, outFilename, archive, password, progress, true);
		// upload the cache files queued by openOutput
		synchronized (uploadJobs)
		{
			// Jobs leave from the head in the order openOutput queued them; unreadable cache files
			// are skipped, each send gets a fresh TransferProgress so its running total starts at
			// zero, and the cache file is then deleted, a failed delete only being logged.
			while (uploadJobs.size() > 0) 
			{
				UploadJob job = (UploadJob) uploadJobs.remove(0);

				File localFile = new File(job.sourcePath);
				if (localFile.canRead())
				{
					TransferProgress callback = new TransferProgress(this, progress);

					apiClient.a(DROPBOX, job.targetPath, job.filename, localFile, callback);
					if (!localFile.delete())
					{
						Log.e(TAG, "Unable delete: " + localFile);
					}				
				}
			}
		}
	}
}
