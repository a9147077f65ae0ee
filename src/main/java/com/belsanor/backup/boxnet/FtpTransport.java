/*
 * Storage backend over FTP through one Apache Commons FTPClient. Most operations disconnect and
 * reconnect first, and connect changes into workingDirectory on each new session, so
 * workingDirectory is the state that carries the current location across connections. Writes go to
 * cache files queued as UploadJobs by openOutput; copyTo then stores each with storeFile in the
 * job's directory, wrapped for cancellation and progress. Reads retrieve the whole remote file
 * into a cache file before returning a stream over it.
 */
package com.belsanor.backup.boxnet;

import android.text.TextUtils;
import android.util.Log;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.error.SessionException;
import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.util.CancellableInputStream;
import com.belsanor.backup.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpTransport extends StorageBackend {
	
	private final FTPClient ftpClient = new FTPClient();
    private static final String TAG = FtpTransport.class.getSimpleName();

    /**
     * Filled by openOutput and drained by copyTo under its lock.
     */
    private final ArrayList uploadJobs;
	/** The port. */
    private int port = 21;
    
    /** The passive mode. */
    private boolean passiveMode = false;
 
    /**
     * Attempt counter for connect: every socket attempt and every rejected login raises it, the
     * timeouts grow with it, and a successful login resets it to 1.
     */
    private int retryCount = 1;
    /**
     * Seconds disconnect sleeps before each pass; grows by one per pass and returns to 1 only
     * after a live connection is closed.
     */
    private int retryDelay = 1;
   
    private boolean loggedIn = false;
    /**
     * Lets connect skip the socket step when still connected and lets disconnect know whether
     * there is anything to close.
     */
    private boolean connected = false;    
    private final FtpConfig config;
    private String workingDirectory;
    
    
    public FtpTransport(FtpConfig config) {
    	super(config.getAddress(), 
				config.getUsername(), 
				config.getPassword());
		this.port = config.getPort();
		this.passiveMode = config.isPassive();
		this.workingDirectory = config.getDirectory();	
		this.config = config;
		uploadJobs = new ArrayList();
    }

	@Override
	protected OutputStream openOutput(String name) throws IOException {
		// The job captures workingDirectory now; copyTo later makes it the store directory.
		File tempFile =  FileUtils.createCacheFile(name);
		OutputStream output;
		try
		{
			output = new BufferedOutputStream(new FileOutputStream(tempFile), 4096);
		} catch (IOException ioe)
		{
			throw new IOException(BackupApplication.getResourceString(R.string.err_create_temp_diretory));
		}
		// the data goes to a cache file that copyTo uploads afterwards
		uploadJobs.add(new UploadJob(name, tempFile.getAbsolutePath(), workingDirectory));
		return output;
	}
	
	@Override
	public InputStream openStream(String name) throws IOException {
	
		// The whole file is copied into the cache file before returning, so the data connection is
		// closed before the caller reads.
		File tempFile =  FileUtils.createCacheFile(name);

		InputStream ins = null;
		OutputStream out = null;
		try {

			// reconnect before the download
			disconnect();
			connect();
		
		
			// Ten-second timeouts for the transfer replace the shorter ones connect set.
			ftpClient.setDataTimeout(10000);
			ftpClient.setDefaultTimeout(10000);
			
			ins = ftpClient.retrieveFileStream(name);
			// A null stream means the server refused; its reply text becomes the exception
			// message.
			if (ins == null)
				throw new IOException(ftpClient.getReplyString());
			 
			out = new FileOutputStream(tempFile);
			byte buf[] = new byte[4096];
			int len;
			// Copies until read returns -1; the finally closes both streams even when the copy
			// fails.
			while((len = ins.read(buf)) >= 0)
				out.write(buf, 0, len);
		} finally {
			if (ins != null)
				ins.close();
			if (out != null)
				out.close();
		}

		try
		{
			return new BufferedInputStream(new TempFileInputStream(tempFile), 4096);
		} catch (IOException ioe)
		{
			throw new IOException(BackupApplication.getResourceString(R.string.err_create_temp_diretory));
		}

	}
	
	@Override
    public void connect() throws IOException {
        // A rejected login costs two increments (one here after the check, one at the next socket
        // attempt): starting at 1, failed rounds leave 3, 5, 7, 9, 11, and the sixth failure
        // reaches 13 and throws the wrong-credentials message. Socket or login exceptions retry
        // until the count passes 10.
        while (true) {
        	if (!connected) {
	        	try {
					         
					retryCount++;
		            ftpClient.connect(host, port);
		     
		            // Timeouts scale with the attempt: on the first, retryCount is 2, giving 2 s
		            // default and 4 s connect; the connect timeout only applies to the next
		            // connect call.
		            ftpClient.setDefaultTimeout(retryCount * 1000);
		            ftpClient.setConnectTimeout(retryCount * 1000 * 2);
		            ftpClient.setKeepAlive(true);
					// Set before login so that a login exception still lets disconnect close the
					// socket.
					connected = true;
			
		            loggedIn = ftpClient.login(user, password);
		        } catch (IOException e) {
		        	if (retryCount > 10 )
		        	{
		        		throw new IOException(BackupApplication.getResourceString(R.string.ftp_timed_out));
		        	}
		            disconnect();
		            continue;
		        } catch (StackOverflowError e) {
		        	if (retryCount > 10 )
		        	{
		        		throw new StackOverflowError(BackupApplication.getResourceString(R.string.error_stackoverflow));
		        	}
		        	disconnect();
		        	continue;
		        }
        	}
        	if (loggedIn)
			{
				break;
			}
      		retryCount++;
			if (retryCount > 11)
				throw new IOException(BackupApplication.getResourceString(R.string.ftptransport_username_or_password_wrong));

			disconnect();
		}
     
       	// Every new session gets binary mode, a 3 s data timeout, optional passive mode and
       	// workingDirectory, which is what keeps the location across the reconnects other methods
       	// make.
       	retryCount = 1;
        ftpClient.setDataTimeout(3000);
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
       
        if (passiveMode)
            ftpClient.enterLocalPassiveMode();
        
        if (!TextUtils.isEmpty(workingDirectory))
        {
        	ftpClient.changeWorkingDirectory(workingDirectory);
        	ftpClient.printWorkingDirectory();
        }
  
    }

       
    @Override
    public void disconnect() throws IOException {
        // Even when there is nothing to close the sleep happens and retryDelay grows, so the next
        // disconnect waits one second longer.
        while (true) {
        	try
        	{
       	        Thread.sleep (retryDelay * 1000);
       	    } catch (InterruptedException ie)
       	    {
       	    	
       	    }
       	    retryDelay++;
       	    try
       	    {
    	        if (connected && ftpClient.isConnected()) 
    	        {
    	            if (loggedIn) 
    	            {
    	                try 
    	                {
    	                    // Logout failures are ignored so the socket is still closed.
    	                    ftpClient.logout();
    	                } catch (Exception e) {
    
    	                }
    	            }
    	            ftpClient.disconnect();
    	            connected = false;
    	            retryDelay = 1;
    	    	} 
        	break;
        	} catch (Exception e)
    	    {
       	    	// A failure retries with a longer sleep; starting from 1, the IOException comes
       	    	// when retryDelay reaches 10, after nine passes sleeping 1 to 9 s.
       	    	if (retryDelay == 10)
       	    		throw new IOException(e.getMessage());
    		}
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void changeDirectory(RemoteFile remoteFile) throws IOException {
        changeDirectory(remoteFile.getPath());
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeDirectory(String name) throws IOException {
    	// After reconnecting, the server's own answer is stored, so ".." and relative names are
    	// resolved by the server and a refused change leaves the previous directory recorded.
    	disconnect();
    	connect();
    	ftpClient.changeWorkingDirectory(name);
        workingDirectory = ftpClient.printWorkingDirectory();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean toParentDirectory() throws IOException {
    	changeDirectory("..");
    	return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.belsanor.backup.boxnet.StorageBackend#makeDirectory(java.lang.String)
     */
    @Override
    public void makeDirectory(String name) throws IOException {
    	// Reconnects first; a false reply from the server becomes a SessionException.
    	disconnect();
    	connect();
    	if (!ftpClient.makeDirectory(name))
    		throw new SessionException();
    }
   
    @Override
    public boolean exists(String name) throws IOException {
    	// Exact name match in a listing of the current session, without reconnecting.
    	for (FTPFile file : ftpClient.listFiles()) {
    		if (file.getName().equals(name))
    			return true;
    	}
    	return false;
    }

    @Override
    public boolean ensureLogin() throws IOException {
    	// Each branch reconnects through changeDirectory; with no configured directory it goes to
    	// "/".
    	String directory = config.getDirectory();
    	if (!TextUtils.isEmpty(directory))        		
    	{
	        changeDirectory(directory);
    	}
    	else
    	{
    		changeDirectory("/");
    	}
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.belsanor.backup.boxnet.StorageBackend#listFiles()
     */
    @Override
    public ArrayList listFiles() throws IOException {
    	// Returns null when the listing is null or anything is thrown, so callers must tell null
    	// apart from an empty list.
    	ArrayList abstractFiles = null;
    	FTPFile[] files;
    	try {
            files = ftpClient.listFiles();
            if (files == null) return abstractFiles;
        } catch (Throwable e) {
            return abstractFiles;
        }
      
		abstractFiles = new ArrayList();
        String path = getDisplayName();
        
        
        // Outside "/" a parent entry comes first; e.g. for /a/b it is named a with path /a, and a
        // file c gets path /a/b/c.
        if (!"/".equals(path)) {
            File parentFile = new File(path).getParentFile();
            if (parentFile != null) {
                FileEntry parent = new FileEntry(parentFile.getName(), 0L, parentFile.getPath(), true, true,
                        Long.MAX_VALUE);
                abstractFiles.add(parent);
            }
        }
        
        for (FTPFile file : files) {
        	File f = new File (path, file.getName());
            abstractFiles.add(new FileEntry(file, f.getPath()));
        }

        return abstractFiles;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.belsanor.backup.boxnet.StorageBackend#getDisplayName()
     */
    @Override
    public String getDisplayName()
	{
		return workingDirectory;
	}
    
    @Override
    public RemoteFile getRootEntry() {
    	
		// Built locally from workingDirectory with no server call; e.g. /backup/x gives the name
		// x.
		String path = workingDirectory;
			
		File file = new File(path);
		return new FileEntry(file.getName(), 0L, file.getPath(), 
				true, true, Long.MAX_VALUE);
	}
  
    @Override
    public boolean deleteFile(String remotePath) 
    {
    	boolean deleted = false;
    	try {
			// The path goes to the server as is, relative to its current directory; an IOException
			// gives false.
			deleted = ftpClient.deleteFile(remotePath);
		} catch (IOException e) {
		}
		return deleted;
	}
  
    @Override
    public boolean deleteDirectory(String remotePath) 
    {

    	// Resets the depth counter, then deletes the entry with that name in the current listing;
    	// returns true whenever no IOException occurs, including when no entry matches.
    	listDepth = 0;
    	try {
			for (FTPFile  file: ftpClient.listFiles()) {								
				if (file.getName().equals(remotePath)) {
					deleteRecursive(file);
					break;
				}
			}
			return true;
		} 

    	catch (IOException e) {
    		Log.e("com.belsanor.backup", e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Current recursion depth of deleteRecursive.
	 */
	private int listDepth = 0;
	@Override
	public StorageType getType() {
		return StorageType.FTP;
	}
	
    private void deleteRecursive(FTPFile file) throws IOException {
		// Past 100 levels it throws StackOverflowError, which the IOException catch in
		// deleteDirectory does not handle.
		if (listDepth >= 100)
			throw new StackOverflowError();
		if (file.isDirectory()) {
			// Children are deleted by bare name, so it changes into the directory, lists with
			// hidden files on so dot-files go too, skips . and .., then steps back up and removes
			// the emptied directory.
			ftpClient.changeWorkingDirectory(file.getName());
			ftpClient.setListHiddenFiles(true);
			for (FTPFile  child: ftpClient.listFiles()) {
				if (!child.getName().equals(".") 
						&& !child.getName().equals("..")) {
					listDepth++;
					deleteRecursive(child);
					listDepth--;
				}
			}
			ftpClient.setListHiddenFiles(false);
			ftpClient.changeToParentDirectory();
			ftpClient.removeDirectory(file.getName());
		} else {
			ftpClient.deleteFile(file.getName());
		}
	}

	@Override
	public boolean rename(String source, String target) {
		boolean retval = false;
		try {
			// An IOException is logged and gives false.
			retval =ftpClient.rename(source, target);
		} catch (IOException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
		}
		return retval;
	}

	@Override
	public void copyTo(String inFilepath, String outFilename, boolean archive, String password, TaskProgress progress) throws IOException 
	{
		// Each readable job gets its own session: workingDirectory is set to the job's directory
		// so connect changes into it, then fresh timeouts and a new listener are set before
		// storeFile. The file stream is closed whether the store succeeds or throws; a false reply
		// throws the server text and leaves later jobs queued.
		super.copyToInternal(inFilepath, outFilename, archive, password, progress, true);
		// upload the cache files queued by openOutput
		synchronized (uploadJobs) 
		{
			disconnect();
			while (uploadJobs.size() > 0) 
			{
				UploadJob job =  (UploadJob) uploadJobs.remove(0);
				File localFile = new File(job.sourcePath);
				if (localFile.canRead()) 
				{
					FileInputStream  input = new FileInputStream(localFile);
					// CancelCheck reports the progress's cancel flag to the wrapping stream.
					CancellableInputStream in  = new CancellableInputStream(input, new CancelCheck(this, progress));
					workingDirectory = job.targetPath;
					connect();
					
					ftpClient.setDataTimeout(10000);
					ftpClient.setDefaultTimeout(10000);
					ftpClient.setCopyStreamListener(new FtpCopyListener(this, progress));
					boolean stored;
					try
					{
						stored = ftpClient.storeFile(job.filename, in);
					} finally
					{
						input.close();
					}
					if (stored)
					{ 
						disconnect();
					}
					else
					{
						throw new IOException(ftpClient.getReplyString());
					}
				}
			}		
		}
		
		
	}
}
