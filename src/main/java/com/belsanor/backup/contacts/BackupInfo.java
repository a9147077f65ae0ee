/*
 * Describes one backup set: its name, timestamp, compression and encryption flags, device paths
 * and the list of BackupEntity parts. writeBackupInfo turns this state into XML inside a one-entry
 * zip named backupinfo and uploads it through a StorageBackend. load reads that file back,
 * overwriting the fields and appending parts through readEntities. When a password is set, a
 * verifier derived from it is stored in the XML, so checkPassword can test a typed password
 * against a loaded backup. Instances sort by their timestamp.
 */
package com.belsanor.backup.contacts;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.boxnet.StorageType;
import com.belsanor.backup.util.AesCipher;
import com.belsanor.backup.util.FileUtils;

public class BackupInfo implements Comparable {

	private static final String TAG = BackupInfo.class.getSimpleName();
	
	private Date date = null;
	private String name = null;
	private String dir = null;
	private String transportType = null;
	private byte[] verifier = null;
	
	private boolean compressed = false;
	private boolean encrypted = false;
	/**
	 * Stays -1 until load fills it from the length attribute; writeXml ignores it and sums the
	 * entity lengths instead.
	 */
	private long length = -1;
	/**
	 * Only load sets this; writeXml always writes the literal "1.1".
	 */
	private double version = 1.1;
	
	/**
	 * Must stay non-null because isEncrypted calls length() on it; empty means no encryption
	 * attribute and no verifier.
	 */
	private String password = "";
	
	/**
	 * Defaults to this device's paths; load replaces both when the file carries rootpath, and
	 * hasCustomPaths compares them with the current device.
	 */
	private String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String rootPath = Environment.getRootDirectory().getAbsolutePath();

	private final ArrayList entities;

	@Override
	public int compareTo(Object another) {
		// Orders by date only, oldest first: if this date is at 2000 ms and the other at 1000 ms,
		// the result is 1.
		BackupInfo o = (BackupInfo)another;
		return (this.date.getTime() > o.date.getTime()) ? 1 : (this.date.getTime() < o.date.getTime()) ? -1 : 0;   
	}

	public BackupInfo() {
		date = new Date();
		entities = new ArrayList();
		// The default name is the creation date in the long UK style.
		name = DateFormat.getDateInstance(DateFormat.LONG, Locale.UK).format(date);
	}

	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}

	public final String getTransportType() {
		return transportType;
	}

	public final Date getDate() {
		return date;
	}

	public final long getLength() {
		return length;
	}

	public final ArrayList getEntities() {
		return entities;
	}
	
	public final boolean hasEntityOfType(EntityType type) {
		for (Object o : entities) {
			if (((BackupEntity) o).getType() == type)
				return true;
		}
		return false;
	}
	
	public final BackupEntity findEntity(EntityType type) {
		for (Object o : entities) {
			if (((BackupEntity) o).getType() == type)
				return (BackupEntity) o;
		}
		return null;
	}
	
	public final void addEntity(BackupEntity entity) {
		entities.add(entity);
	}

	public final void setDir(String value) {
		dir = value;
	}

	/**
	 * Built from date once and then cached, so if getDir ran before load, the dir does not follow
	 * the loaded date.
	 */
	public final String getDir() {
		if (dir != null) return dir;
		dir = android.text.format.DateFormat.format("yyyy.MM.dd-kk_mm_ss", date).toString();
		return dir;
	}

	public final void save(StorageBackend storage) throws IOException {
		writeBackupInfo(storage);
	}

	public final void writeBackupInfo(StorageBackend storage) throws IOException {
		final String targetName = "backupinfo";
		// The remote copy is removed before the new one is built and uploaded.
		storage.deleteFile(targetName);
		ZipOutputStream zos = null;
		FileOutputStream fos = null;
		File local = null;
		File noMediaFile = null;
		try {
			// The zip is built in a local cache file first because copyTo uploads from a local
			// path.
			local = FileUtils.createCacheFile(null);
			fos = new FileOutputStream(local);
			zos = new ZipOutputStream(fos);
			zos.putNextEntry(new ZipEntry(targetName));
			writeXml(zos);
			zos.closeEntry();
			zos.flush();
			// Closing here writes the zip's central directory, so the file copied next is
			// complete.
			zos.close();
			storage.copyTo(local.getAbsolutePath(), targetName, false, null, null);
			// On the SD card, an empty .nomedia file is uploaded next to backupinfo.
			if (storage.getType() == StorageType.SDCARD) {
				noMediaFile = FileUtils.createCacheFile(".nomedia");
				noMediaFile.createNewFile();
				storage.copyTo(noMediaFile.getAbsolutePath(), ".nomedia", false, null, null);
			}
		} finally {
			// Closing the zip stream also closes fos; fos is closed directly only when the zip
			// stream was never created.
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e1) {
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			// The temporary files are removed whether or not the upload succeeded; a failed delete
			// is only logged.
			if (local != null && local.exists()) {
				if (!local.delete()) 
					Log.e(TAG, "can't delete file "+ local);
			}
			if (noMediaFile != null && noMediaFile.exists()) {
				if (!noMediaFile.delete()) 
					Log.e(TAG, "can't delete file "+ noMediaFile);
			}
		}
	}

	private void writeXml(OutputStream outputStream) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		// Sums the entity lengths for the length attribute: parts of 100 and 250 bytes give 350.
		long totalLength = 0;
		for (Object o : entities) {
			totalLength += ((BackupEntity) o).getLength();
		}
		serializer.setOutput(outputStream, "UTF-8");
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "backup");
		serializer.attribute("", "name", name);
		serializer.attribute("", "version", "1.1");
		serializer.attribute("", "date", String.valueOf(date.getTime()));
		serializer.attribute("", "length", String.valueOf(totalLength));
		serializer.attribute("", "compressed", String.valueOf(compressed));
		// The attribute follows the password, not the encrypted field.
		serializer.attribute("", "encrypted", String.valueOf(!TextUtils.isEmpty(password)));
		serializer.attribute("", "rootpath", Environment.getRootDirectory().getAbsolutePath());
		serializer.attribute("", "externalpath", Environment.getExternalStorageDirectory().getAbsolutePath());
		if (!TextUtils.isEmpty(password)) {
			// The verifier is the fixed text encrypted with the password; checkPassword repeats
			// this to compare.
			verifier = AesCipher.encrypt("A901A378-E0F4-11DF-AE4F-6EA3DFD72085".getBytes(), password);
			// Stored as signed decimal text: bytes 0x01 0x00 become "256", and a first byte of
			// 0x80 or more gives a negative number.
			if (verifier != null && verifier.length > 0)
				serializer.cdsect(new BigInteger(verifier).toString());
		}
		// Only name and length are written per part; readEntities recovers the type from the name,
		// and enabled is lost.
		for (Object o : entities) {
			final BackupEntity entity = (BackupEntity) o;
			serializer.startTag("", "entity");
			serializer.attribute("", "name", entity.getName());
			serializer.attribute("", "length", String.valueOf(entity.getLength()));
			serializer.endTag("", "entity");
		}
		serializer.endTag("", "backup");
		serializer.endDocument();
	}

	public final void load(StorageBackend backend) throws IOException, ParserConfigurationException, SAXException {
		ZipEntry entry = null;
		ZipInputStream zis = null;
		InputStream stream = null;
		try {
			String storageState;
			StorageType type = backend.getType();
			// The media-state check applies only to SD card backends; other types go straight to
			// openInput.
			if (type == StorageType.SDCARD) {
				storageState = Environment.getExternalStorageState();
				if (Environment.MEDIA_REMOVED.equals(storageState)
						|| Environment.MEDIA_BAD_REMOVAL.equals(storageState)
						|| Environment.MEDIA_UNMOUNTED.equals(storageState))
					throw new IOException();
			}
			stream = backend.openInput(false, null, "backupinfo");
			if (stream == null)
				throw new IOException();
			zis = new ZipInputStream(stream);
			try {
				entry = zis.getNextEntry();
			} catch (Exception e) {
				Log.e(TAG, "zipEntry failed", e);
			}
			if (entry != null) {
				if (entry.isDirectory()) throw new IOException();
			} else throw new IOException("load: Found zip entry: null");
			transportType = backend.getType().name();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The parser reads from the zip stream positioned at the first entry, so it sees only
			// that entry's bytes.
			Document document = builder.parse(zis);
			Element root = document.getDocumentElement();
			String dateValue = root.getAttribute("date");
			String lengthValue = root.getAttribute("length");
			// A missing attribute reads as "", which yields false here; a missing version, date or
			// length throws NumberFormatException.
			compressed = Boolean.valueOf(root.getAttribute("compressed"));
			encrypted = Boolean.valueOf(root.getAttribute("encrypted"));
			name = root.getAttribute("name");
			version = new Double(root.getAttribute("version"));
			// Updates the existing Date in place, so a Date obtained earlier from getDate also
			// shows the loaded time.
			date.setTime(Long.valueOf(dateValue));
			length = Long.valueOf(lengthValue).longValue();
			// Both paths are taken together, and only when rootpath is present.
			if (root.hasAttribute("rootpath")) {
				rootPath = root.getAttribute("rootpath");
				externalPath = root.getAttribute("externalpath");
			}
			// Parts are appended to the current list, so loading twice into one instance
			// duplicates them.
			readEntities(root);
		} finally {
			// Close failures are swallowed so they don't hide an exception thrown in the try
			// block.
			try {
				if (zis != null)
					zis.close();
				if (stream != null) 
					stream.close();
			} catch (IOException e) {
			}
		}
	}

	private void readEntities(Element root) {
		NodeList list = root.getChildNodes();
		int i;
		short nodeType;
		if (list != null) {
			// Walks the children backwards, so parts end up in reverse file order: file order A, B
			// gives list B, A.
			for (i = list.getLength() - 1; i >= 0; i--) {
				final Node node = list.item(i);
				nodeType = node.getNodeType();
				// Every element child counts as a part whatever its tag; whitespace text nodes
				// match neither branch and are skipped.
				if (nodeType == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					String name = element.getAttribute("name");
					long length = Long.valueOf(element.getAttribute("length"));
					EntityType type = BaseEntity.fromName(name);
					// Names that BaseEntity.fromName does not map are dropped silently.
					if (type != null) {
						addEntity(new BackupEntity(name, length, type));
					}
				} else if (nodeType == Node.CDATA_SECTION_NODE) {
					String verifierText = ((CDATASection) node).getData();
					// toByteArray gives the minimal two's-complement form, which can differ from
					// the original bytes.
					verifier = new BigInteger(verifierText).toByteArray();
				}
			}
		}
	}

	public final boolean isCompressed() {
		return compressed;
	}
	
	public final void setCompressed(boolean value) {
		compressed = value;
	}

	public final boolean isEncrypted() {
		// True when the loaded file was flagged encrypted or a password has been set on this
		// instance.
		return encrypted | password.length() > 0;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}
	
	public final boolean checkPassword(String password) {
		boolean result = true;
		// Uses the same fixed input and the same call as writeXml, so only the right password
		// reproduces the stored value.
		byte[] test = AesCipher.encrypt("A901A378-E0F4-11DF-AE4F-6EA3DFD72085".getBytes(), password);
		// Without both values there is nothing to compare, so the password is accepted
		if (test == null || verifier == null) return result;
		// The check is stored as a BigInteger, which drops leading sign bytes: compare the numbers
		return new BigInteger(test).equals(new BigInteger(verifier));
	}
	
	/**
	 * The encrypted value shown is the loaded flag, not the result of isEncrypted.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BucketMeta [date=");
		builder.append(date);
		builder.append(", name=");
		builder.append(name);
		builder.append(", dir=");
		builder.append(dir);

		builder.append(", test=");
		builder.append(Arrays.toString(verifier));

		builder.append(", compressed=");
		builder.append(compressed);
		builder.append(", encrypted=");
		builder.append(encrypted);
		builder.append(", length=");
		builder.append(length);
		builder.append(", password=");
		builder.append(password);
		builder.append(", transportType=");
		builder.append(transportType);
		builder.append("]");
		return builder.toString();
	}

	public final String getExternalPath() {
		return externalPath;
	}

	public final String getRootPath() {
		return rootPath;
	}
	
	/**
	 * True when either stored path differs from the current device's path, ignoring case.
	 */
	public final boolean hasCustomPaths() {
		return !(this.externalPath.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath())
				&& this.rootPath.equalsIgnoreCase(Environment.getRootDirectory().getPath()));
	}
}
