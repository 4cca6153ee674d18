package com.lanbera.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Utils {
	static final String HEXES = "0123456789ABCDEF";

	/**
	 * Pause the program. Used for debugging.
	 */
	public static void getChar() {

		try {
			System.in.read();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean caseInsensitiveInList(String string, List stringList)
	{
		int length= stringList.size();
		for (int i= 0; i < length; i++) {
			String listString= (String) stringList.get(i);
			// Both sides are lowered with the default locale. A null list element or a null search
			// string throws.
			if (listString.toLowerCase().equals(string.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
	public static int findStringInList(List<String> stringList, String string, boolean casesensitive)
	{
		int length= stringList.size();
		for (int i= 0; i < length; i++) {
			String listString= stringList.get(i);
			if (casesensitive) {
				if (listString.equals(string)) {
					return i;
				}
			}
			else {
				if (listString.toLowerCase().equals(string.toLowerCase())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Merge two list of strings.
	 * 
	 * @param save base string
	 * @param discard
	 */
	public static void mergeStringListCaseInsensitive(List save, List discard)
	{
		for (int i= 0; i < discard.size(); i++) {
			String temp= (String) discard.get(i);
			// Each added element is visible to later checks, so duplicates inside discard are
			// added only once.
			if (caseInsensitiveInList(temp, save)) {
				continue;
			}
			else
				save.add(temp);
		}
	}

	public static int locateCaseInsensitiveInList(String string, List stringList)
	{
		int length= stringList.size();
		for (int i= 0; i < length; i++) {
			String listString= (String) stringList.get(i);
			if (listString.toLowerCase().equals(string.toLowerCase())) {
				return i;
			}
		}
		return -1;
	}

	public static int findStringIndexInArray(String[] values, String value) {
		for (int i= 0; i < values.length; i++) {
			if (value.equals(values[i])) {
				return i;
			}
		}
		return -1;
	}

	public static boolean caseInsensitiveInArray(String string, String[] stringArray)
	{
		for (int i= 0; i < stringArray.length; i++) {
			if (stringArray[i].toLowerCase().equals(string.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public static void writeStringToFile(String filename, String content)
	{
		try {
			FileWriter fw= new FileWriter(filename);
			fw.write(content);
			fw.flush();
			fw.close();
		}
		catch (Exception e) {
			Log.error(e.toString());
			throw new GenericException("Failed to write to file: "+filename);
		}
	}

	public static void writeStringToFileWithException(String filename, String s) throws IOException
	{
		FileWriter fw= new FileWriter(filename);
		fw.write(s);
		fw.flush();
		fw.close();
	}

	/**
	 * Return the first child element with the given tag name (case-insensitive).
	 * 
	 * @param root
	 * @param name
	 * @return the first matching element, or null if none
	 */
	public static Element getFirstElement(Element root, String name) {
		List elements= getAllElements(root, name);
		return elements.size() > 0 ? (Element)elements.get(0) : null;
	}

	/**
	 * @param root
	 * @param name
	 * @return a list of elements
	 */
	public static List getAllElements(Element root, String name) {
		List elements= new ArrayList();
		Node currentNode= root.getFirstChild();
		while (currentNode != null) {
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				String tagName= ((Element)currentNode).getTagName();
				// Tag names are compared trimmed and in lower case. Only direct children are
				// scanned, in document order.
				if (tagName.toLowerCase().trim().equals(name.toLowerCase().trim())) {
					elements.add(currentNode);
				}
			}
			currentNode= currentNode.getNextSibling();
		}
		return elements;
	}

	public static String getAttribute(Element element, String attribute)
	{
		// Returns the value trimmed and in lower case. An absent attribute gives the DOM empty
		// string.
		return element.getAttribute(attribute).toLowerCase().trim();
	}

	public static List<String> stringToList(String string, String separator)
	{
		List<String> list= new ArrayList<String>();
		String array[]= string.split(separator);
		addStringArrayToList(array, list);
		return list;
	}

	public static List<String> splitStringToListBySpaces(String string)
	{
		List<String> list= new ArrayList<String>();
		String ar[]= string.split("\\s+");
		addStringArrayToList(ar, list);
		return list;
	}

	public static String listToString(List<String> list, String separator)
	{
		return listToStringWithQuote(list, separator, null);
	}
	
	public static String stringArrayToString(String[] stringArray,
			String separator) {
		String a= "";
		// Joins with no trailing separator. An empty array makes stringArray.length-1 equal to -1,
		// and the final index then throws ArrayIndexOutOfBoundsException.
		for (int i= 0; i < stringArray.length - 1; i++) {
			a=a+stringArray[i]+separator;
		}
		return a+stringArray[stringArray.length-1];
	}


	public static String listToStringWithQuote(List list, String separator, String quoteChar)
	{
		// size holds the last index. The loop quotes all elements but the last, which is added
		// without a trailing separator. An empty list returns null, not "".
		int size= list.size() - 1;
		if (size == -1) {
			return null;
		}
		else {
			String a= "";
			for (int i= 0; i < size; i++) {
				if (quoteChar != null)
					a+= quoteChar+list.get(i)+quoteChar+separator;
				else
					a+= list.get(i)+separator;
			}
			if (quoteChar != null)
				a+= quoteChar+(String)list.get(size)+quoteChar;
			else
				a+= (String)list.get(size);
			return a;
		}
	}

	public static void addStringArrayToList(String array[], List<String> list)
	{
		for (int i= 0; i < array.length; i++) {
			list.add(array[i]);
		}
	}

	public static String getDateString() {
		Date now = new Date();
		SimpleDateFormat dFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");
		return dFormat.format(now);
	}

	public static String getTimestampStringFromUTC(long utc) {
		// utc is in seconds and is multiplied to get milliseconds. Formatting uses the default
		// time zone and locale.
		Date date = new Date(utc*1000);
		SimpleDateFormat dFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");
		return dFormat.format(date);
	}
	
	public static String getLocalHourMinStringFromUTC(long utc) {
		// Seconds are converted to milliseconds, then printed as a 12-hour local time.
		Date date= new Date(utc*1000);
		SimpleDateFormat dFormat= new SimpleDateFormat("hh:mm a");
		return dFormat.format(date);
	}

	public static int getHourOfDay()
	{
		Calendar cal= Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public static String getTimestamp() {
		Date now = new Date();
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy_MM_dd____HH_mm_ss_SSS");
		return dFormat.format(now);
	}

	public static String replaceString(String text, String target,
			String replacement) {
		String newtext=text;
		StringBuffer sbuf= new StringBuffer();

		int previousIndex= 0;
		int targetLength= target.length();
		int index= text.indexOf(target, previousIndex);
		while (index >= 0) {

			sbuf.append(text.substring(previousIndex, index));
			sbuf.append(replacement);

			previousIndex= index+targetLength;
			index= text.indexOf(target, previousIndex);
		}
		// previousIndex stays 0 only when target never occurs, and then the original text is
		// returned unchanged. An empty target matches at index 0 and again at 0 forever, so the loop
		// never ends.
		if (previousIndex != 0) {
			// Appends the tail after the last match. For example, replacing "b" with "x" in "abc"
			// appends "a", "x", then "c".
			if (previousIndex < text.length()) {
				sbuf.append(text.substring(previousIndex));
			}
			newtext= sbuf.toString();
		}
		return newtext;
	}

	public static void appendToExistingFile(String fileName, String content)
	{
		try {
			File f= new File(fileName);
			// Opens in append mode. The stream is closed on either path.
			try (FileOutputStream fos= new FileOutputStream(f, true)) { // this actually append to file
				fos.write(content.getBytes());
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new GenericException("do not use this unless you uncomment fw.append()");
		}
	}
	public static void appendToExistingFile(File f, String content)
	{
		try (FileOutputStream fos= new FileOutputStream(f, true)) { // this actually append to file
			fos.write(content.getBytes());
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new GenericException("Unable to append to file: " + f);
		}
	}

	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static String readInputStreamAsString(InputStream is, byte[] buffer) {
		int offset = 0;
		int available = buffer.length;
		try {
			// read until end of stream or until the buffer is full
			for (int rc = is.read(buffer, offset, available); rc > 0; rc = is.read(
					buffer, offset, available)) {
				offset += rc;
				available -= rc;
			}
			is.close();
		} catch (IOException e) {
			Log.error("Failed to read DDL from inputstream");
			Log.error(e.toString());
			return null;
		}

		// Decodes only the bytes actually read, using the platform default charset.
		return new String(buffer, 0, offset);
	}

	public static String dateString()
	{
		Date d= new Date();
		SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(d);
	}

	public static String byteArrayToHex(byte[] bytes) {
		if (bytes != null) {
			StringBuffer hex = new StringBuffer(2 * bytes.length);
			for (int i = 0; i < bytes.length; i++) {
				byte b = bytes[i];
				// The high nibble comes first. For example, the byte 0x3C gives "3C", and the mask
				// strips the sign extension from negative bytes.
				hex.append(HEXES.charAt((b & 0xF0) >> 4))
				.append(HEXES.charAt((b & 0x0F)));
			}
			return hex.toString();
		}
		return null;
	}

	public static String readFileToString(File file, String lineSeparator)
	{
		StringBuffer sbuf= new StringBuffer();
		try (BufferedReader input= new BufferedReader(new FileReader(file))) {
			String s= input.readLine();
			while (s != null) {
				sbuf.append(s+lineSeparator);
				s= input.readLine();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return sbuf.toString();
	}
	/**
	 * Combine an array of byte[] into one.
	 * 
	 * @param buffer
	 * @return a buffer by concatenating the input array
	 */
	public static byte[] combineByteArray(byte[]... buffer)
	{
		ByteArrayOutputStream stream= new ByteArrayOutputStream();
		for (byte[] b : buffer) {
			try {
				stream.write(b);
			}
			catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return stream.toByteArray();
	}

	/**
	 * Concatenate byte array to stream.
	 * 
	 * @param stream
	 * @param buffer
	 * @return true if success, false otherwise
	 */
	public static Boolean appendByteArray(ByteArrayOutputStream stream, byte[] buffer)
	{
		try {
			stream.write(buffer);
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Get the backtrace information of an exception.
	 * 
	 * @param e
	 * @return the printed stack trace
	 */
	public static String exceptionBacktraceToString(Throwable e)
	{
	    ByteArrayOutputStream buffer= new ByteArrayOutputStream();
	    e.printStackTrace(new PrintStream(buffer));
	    return buffer.toString();
	}


	public static File createTempDirectory(String base) {
		// The ten-digit name comes from the random value's decimal string, so two calls can
		// produce the same name. An existing folder is reported as an error, not retried.
		String randomName= "tmp_"+generateRandomNumber(10);
		File temp= new File(base+File.separator+randomName);
		if (temp.exists()) {
			throw new GenericException("file already exist: "+randomName);
		}
		if (!temp.mkdir()) {
			throw new GenericException("Could not create temp directory: "+temp.getAbsolutePath());
		}
		return temp;
	}
	public static File createFolder(String fullName) {
		File temp= new File(fullName);
		if (temp.exists()) {
			throw new GenericException("file already exist: "+fullName);
		}
		if (!temp.mkdir()) {
			throw new GenericException("Could not create temp directory: "+temp.getAbsolutePath());
		}
		return temp;
	}

	public static void touchFile(String fullName) {
		File temp= new File(fullName);
		try {
			if (!temp.createNewFile()) {
				Log.error("Failed to create file: "+fullName);
			}
			else {
				Log.info("File: "+fullName + " created.");
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * return the latest modified folder in the folder
	 * 
	 * @param folderName
	 * @return the latest modified sub-folder, or null if none
	 */
	public static File getLatestFolder(String folderName) {
		File temp= new File(folderName);
		File latest= null;
		if (!temp.exists()) {
			Log.error("file already exist: "+folderName);
			return null;
		}
		// listFiles is null when the path exists but is not a directory, and the loop then throws
		// NullPointerException.
		for (File f : temp.listFiles()) {
			if (f.isDirectory()) {
				// The first directory seen seeds latest. Later ones replace it only when strictly
				// newer, so on ties the earlier listed directory wins.
				if (latest == null) {
					latest= f;
				}
				if (f.lastModified() > latest.lastModified()) {
					latest= f;
				}
			}
		}
		return latest;
	}
	public static Boolean prepareFolder(String folderName) {
		File temp= new File(folderName);
		if (temp.exists()) {
			Log.trace("file already exist: "+folderName);
			return true;
		}
		if (!temp.mkdirs()) {
			Log.error("Could not create directory: "+temp.getAbsolutePath());
			return false;
		}
		return true;
	}

	public static String concatStringArray(String[] stringArray, String separator)
	{
		StringBuffer sbuf= new StringBuffer();
		int k= 0;
		// k ends at length-1, which is the index of the last element appended below. An empty
		// array leaves k at 0 and throws on stringArray[0].
		for (k= 0; k < stringArray.length-1; k++)
			sbuf.append(stringArray[k]+separator);
		sbuf.append(stringArray[k]);
		return sbuf.toString();
	}

	/**
	 * Return file content in string array.
	 * 
	 * @param file
	 * @return one entry per line
	 * @throws Exception
	 */
	public static String[] readFileToStringArray(File file) throws Exception
	{
		List<String> result= new ArrayList<String>();
		try (BufferedReader input= new BufferedReader(new FileReader(file))) {
			String s= input.readLine();
			while (s != null) {
				result.add(s);
				s= input.readLine();
			}
		}
		return result.toArray(new String[] {});
	}

	/**
	 * read file into List
	 * 
	 * @param file
	 * @return one entry per line, or null on error
	 */
	public static List<String> readFileToStringList(File file)
	{
		List<String> result= new ArrayList<String>();
		try (BufferedReader input= new BufferedReader(new FileReader(file))) {
			String s= input.readLine();
			while (s != null) {
				result.add(s);
				s= input.readLine();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public static void createDirectory(File folder) throws Exception{
		folder.mkdirs();
	}

	public static void createParentDirectory(String fullFileName) {
		File file = new File(fullFileName);
		File parent = file.getParentFile();
		if (!parent.exists()) {
			if (!parent.mkdirs()) {
				throw new GenericException("Failed to make dirs: "+parent.getAbsolutePath());
			}
		}
	}

	/**
	 * Recursively remove a folder
	 * 
	 * @param root folder to be removed
	 * @return true if success, false otherwise
	 */
	public static Boolean recursivelyRemoveDirectory(String root)
	{
		File folder= new File(root);
		try {
			Utils.recursivelyRemoveDirectory(folder); // recursively remove dir
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static void removeFile(String file)
	{
		File f= new File(file);
		if (!f.exists()) {
			throw new GenericException("Failed does not exist.");
		}
		if (!f.delete()) {
			throw new GenericException("Failed to remove file.");
		}
	}
	public static void untouchFile(String file)
	{
		File f= new File(file);
		if (f.exists()) {
			if (!f.delete()) {
				Log.error("Failed to remove file: "+file);
			}
		}
	}

	/**
	 * recursively remove files in a folder include its sub-folders.
	 * @param root folder to be removed
	 * @throws Exception
	 */
	public static void recursivelyRemoveDirectory(File root) throws Exception
	{
		// Refuses to wipe a filesystem root given as exactly "C:\\" or "/". Any other path is
		// deleted without that check.
		if (root.getAbsolutePath().equals("C:\\") || root.getAbsolutePath().equals("/")) {
			throw new GenericException("Unexpected folder: "+root.getAbsolutePath());
		}
		// Non-empty directories cannot be removed using File.delete().
		File[] files= root.listFiles();
		// listFiles returns null when root is not a readable directory, and the for-each then
		// throws NullPointerException. The Boolean overload turns this into false.
		for (File file : files) {
			if (file.isDirectory()) {
				recursivelyRemoveDirectory(file);
				// A subdirectory is emptied first by the recursive call, because File.delete
				// removes only empty directories. Failed deletions are ignored.
				file.delete();
			}
			else {
				file.delete();
			}
		}
		if (root.isDirectory()) {
			root.delete();
		}
	}

	public static void recursivelyRemoveDirectory(File root, String pattern) throws Exception
	{
		if (root.getAbsolutePath().equals("C:\\") || root.getAbsolutePath().equals("/")) {
			throw new Exception("bad");
		}
		// Non-empty directories cannot be removed using File.delete().
		File[] files= root.listFiles();
		// Only files whose names match pattern are deleted. A subdirectory is removed only if it
		// ends up empty, and root itself is always kept.
		for (File file : files) {
			if (file.isDirectory()) {
				recursivelyRemoveDirectory(file, pattern);
				file.delete();
			}
			else {
				if (file.getName().matches(pattern)) {
					file.delete();
				}
			}
		}
	}


	/**
	 * recursively locate a file by its name pattern.
	 * 
	 * @param root parent folder
	 * @param pattern file name to search
	 * @return list of files found by the pattern.
	 */
	public static List<File> recursivelyGetFiles(File root, String pattern)
	{
		List<File> result= new ArrayList<File>();
		File[] files= root.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				result.addAll(recursivelyGetFiles(file, pattern));
			}
			else {
				if (file.getName().matches(pattern)) {
					result.add(file);
				}
			}
		}
		return result;
	}


	public static List<String> recursivelyGetClassName(String base, String rootFolder)
	{
		// Here "[^^]" means any character except '^', so this matches names of one or more such
		// characters followed by any character and "java".
		List<File> sources= Utils.recursivelyGetFiles(new File(rootFolder), "[^^]+.java");
		List<String> result= new ArrayList<String>();
		for (File f : sources) {
			// Turns a path under rootFolder into a dotted class name by dropping the root and
			// ".java" and turning '\\' and '/' into '.'.
			String s = base + f.getPath().
					replace(rootFolder, "").
					replace(".java", "").
					replace("\\", ".").
					replace("/", ".");
			Log.debug("Adding class: "+s);
			result.add(s);
		}
		return result;
	}

	public static List<String> recursivelyGetFileName(String rootName)
	{
		return recursivelyGetFileName(rootName, null);
	}

	/**
	 * Recursively search the folder by a certain file name pattern defined by regex.
	 * 
	 * @param rootName
	 * @param pattern such as the following "[^^]*Example.java", or null to match all files
	 * @return absolute paths of the matching files
	 */
	public static List<String> recursivelyGetFileName(String rootName, String pattern)
	{
		List<String> result= new ArrayList<String>();
		File root= new File(rootName);
		File[] files= root.listFiles();
		// A missing or unreadable root yields an empty list here, whereas the recursivelyGetFile
		// and recursivelyGetDirectory overloads throw NullPointerException.
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					result.addAll(recursivelyGetFileName(file.getAbsolutePath(), pattern));
				}
				else {
					// A null pattern accepts every file. Otherwise String.matches needs the regex
					// to cover the whole name, not just part of it.
					if (pattern == null) {
						result.add(file.getAbsolutePath());
                        continue;
					}
					if (file.getName().matches(pattern)) {
						result.add(file.getAbsolutePath());
					}
				}
			}
		}
		return result;
	}

	public static List<File> recursivelyGetFile(String rootName)
	{
		return recursivelyGetFile(rootName, null);
	}
	public static List<File> recursivelyGetFile(String rootName, String pattern)
	{
		List<File> result= new ArrayList<File>();
		File root= new File(rootName);
		File[] files= root.listFiles();
		for (File file : files)
		{
			if (file.isDirectory()) {
				result.addAll(recursivelyGetFile(file.getAbsolutePath(), pattern));
			}
			else {
				if (pattern == null) {
					result.add(file);
                    continue;
				}
				if (file.getName().matches(pattern)) {
					result.add(file);
				}
			}
		}
		return result;
	}


	public static List<File> recursivelyGetDirectory(String rootName)
	{
		List<File> result= new ArrayList<File>();
		File root= new File(rootName);
		File[] files= root.listFiles();
		for (File file : files)
		{
			if (file.isDirectory()) {
				result.add(file);
				result.addAll(recursivelyGetDirectory(file.getAbsolutePath()));
			}
		}
		return result;
	}

	/**
	 * Copy the content of one file to another.
	 * 
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public static void copyFile(File in, File out) throws Exception {
		try (FileInputStream fis = new FileInputStream(in);
				FileOutputStream fos = new FileOutputStream(out)) {
			byte[] buf = new byte[1024];
			int i = 0;
			while((i=fis.read(buf))!=-1) {
				fos.write(buf, 0, i);
			}
		}
	}

	public static Boolean copyFile(String inName, String outName)
	{
		File in= new File(inName);
		// Refuses to overwrite an existing output. Permission flags are copied after the content
		// has been written.
		if (!in.exists() || !in.isFile()) {
			Log.error("Input file "+inName+" not exist or not a file.");
			return false;
		}
		File out= new File(outName);
		if (out.exists()) {
			Log.error("Output file "+outName+" exist already.");
			return false;
		}
		try {
			copyFile(in, out); // just copy
			out.setExecutable(in.canExecute());
			out.setReadable(in.canRead());
			out.setWritable(in.canWrite());
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * run command through sh
	 * 
	 * @param fullCommand
	 * @return std out
	 * @throws Exception
	 */
	public static String runCommand(String fullCommand) throws Exception
	{
		StringBuffer strBuf= new StringBuffer();
		// Runs the command through /bin/sh -c, so shell syntax in fullCommand is interpreted.
		// Stderr goes to the null device, so a full stderr pipe cannot block the process while
		// stdout is read.
		Process proc= new ProcessBuilder("/bin/sh", "-c", fullCommand).redirectError(new File("/dev/null")).start();

		InputStream stdout= proc.getInputStream();
		BufferedReader input= new BufferedReader(new InputStreamReader(stdout));
		String s= input.readLine();
		while (s != null) {
			strBuf.append(s+"\n");
			s= input.readLine();
		}

		InputStream stderr= proc.getErrorStream();
		BufferedReader errin= new BufferedReader(new InputStreamReader(stderr));
		s= errin.readLine();
		// Stderr went to the null device, so there is nothing left to drain here.
		while (s != null) {
			s= errin.readLine();
		}
		return strBuf.toString();
	}


	public static long getCurrentUTCSecond()
	{
		long unixTime= System.currentTimeMillis() / 1000L;
		return unixTime;
	}

	public static void logln(String s)
	{
		System.out.println(s);
	}
	public static void log(String s)
	{
		System.out.print(s);
	}

	public static String readFileToString(File file, String reservedKeyword, String pattern) throws Exception
	{
		StringBuffer sbuf= new StringBuffer();
		try (BufferedReader input= new BufferedReader(new FileReader(file))) {
			String s= input.readLine();
			while (s != null) {

				// Skips blank lines and lines whose trimmed text starts with reservedKeyword. The
				// pattern parameter is never read.
				if (!s.trim().startsWith(reservedKeyword) && !s.trim().equals("")) {
					sbuf.append(s+"\n");
				}
				s= input.readLine();
			}
		}
		return sbuf.toString();
	}


	public static void writeStringArrayToFile(String file, String[] strings) throws Exception
	{
		StringBuffer sbuf= new StringBuffer();
		for (String s : strings) {
			sbuf.append(s);
		}
		writeStringToFile(file, sbuf.toString());
	}

	/**
	 * return pattern matched string.
	 * pattern match is quite non-sense regarding java documentation. you have to write
	 * pattern like the following to catch.
	 * 
	 * "[^^]*\"(function\\s+" + fun+ "\\(.*\\))\"[^^]*"
	 * 
	 * @param input
	 * @param pattern
	 * @return the target value
	 */
	public static String matchFirst(String input, String pattern)
	{
		Pattern p= Pattern.compile(pattern);
		Matcher m= p.matcher(input);
		if (m.matches()) {
			return m.group(1);
		}
		else
			return null;
	}

	public static String getList(List<?> list, String separator)
	{
		int s= list.size();
		StringBuffer sbuf= new StringBuffer();
		for (int i= 0; i < s-1; i++) {
			sbuf.append(list.get(i).toString()+separator);
		}
		// An empty list makes s-1 equal to -1, so get throws IndexOutOfBoundsException.
		sbuf.append(list.get(s-1).toString());
		return sbuf.toString();
	}

	private static Random _rand= null;
	/**
	 * generate threshold based random value between min and max.
	 *
	 * @param min
	 * @param max
	 * @return a random value in this range
	 */
	public static int threadUnsafeRandInt(int min, int max) {
		// Creates the generator lazily on first use. There is no synchronization, so concurrent
		// first calls may each create one.
		if (_rand == null)
			_rand= new Random();
		// Both bounds are inclusive, hence the +1: min = 3, max = 5 gives nextInt(3) + 3, which is
		// 3, 4 or 5. max < min, or a range wider than Integer.MAX_VALUE, makes the bound
		// non-positive and nextInt throws IllegalArgumentException.
		return _rand.nextInt((max- min)+ 1)+ min;
	}
	/** 
	 * generate random value between min and max. 
	 * 
	 * @param min
	 * @param max
	 * @return a random value in this range
	 */
	public static int randInt(int min, int max) {

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		Random rand = new Random();
		// Same inclusive range rule as threadUnsafeRandInt, but a new Random is built on every
		// call.
		return rand.nextInt((max - min) + 1) + min;
	}

	public static String generateRandomNumber(int digits)
	{
		double digit= Math.random();
		String s= String.valueOf(digit);
		// Math.random() gives a value such as 0.7234519870123. Skipping "0." and taking the next
		// digits gives "7234519870" for digits = 10. A short decimal such as 0.5, or one printed
		// in exponent form, throws StringIndexOutOfBoundsException.
		return s.substring(2, digits+2);
	}
	
	/**
	 * linear search in array to determine whether a given value is in the array.
	 * 
	 * @param array
	 * @param value
	 * @return true if element exists in array
	 */
	public static boolean inArray(String[] array, String value)
	{
		// A null element in the array throws NullPointerException on equals, and a null value is
		// never found.
		boolean found= false;
		for (String s : array) {
			if (s.equals(value)) {
				found= true;
				break;
			}
		}
		return found;
	}

	public static byte[] longToByteArray(long data)
	{
		byte[] bArray= new byte[8];
		// The wrapped buffer is big-endian by default, so the most significant byte lands in
		// bArray[0]. For example, 1L gives seven zero bytes and then 1.
		ByteBuffer bBuffer= ByteBuffer.wrap(bArray); // need byte buffer to use buffer helpers
		LongBuffer longBuffer= bBuffer.asLongBuffer();
		longBuffer.put(data);
		return bArray;
	}

	public static byte[] intToByteArray(int data)
	{
		byte[] bArray= new byte[4];
		ByteBuffer bBuffer= ByteBuffer.wrap(bArray); // need byte buffer to use buffer helpers
		IntBuffer intBuffer= bBuffer.asIntBuffer();
		intBuffer.put(data);
		return bArray;
	}
	/**
	 * Reads the first four bytes big-endian. Fewer than four bytes throws
	 * BufferUnderflowException, and any extra bytes are ignored.
	 */
	public static int byteArrayToInt(byte[] data)
	{
		ByteBuffer byteBuffer= ByteBuffer.wrap(data);
		IntBuffer intBuffer= byteBuffer.asIntBuffer();
		return intBuffer.get();
	}

	public static byte[] shortToByteArray(short data)
	{
		byte[] bArray= new byte[2];
		ByteBuffer bBuffer= ByteBuffer.wrap(bArray); // need byte buffer to use buffer helpers
		ShortBuffer shortBuffer= bBuffer.asShortBuffer();
		shortBuffer.put(data);
		return bArray;
	}

	/**
	 * linear search in list to determine whether a given value is in the list.
	 * 
	 * @param array
	 * @param value
	 * @return true if element exists in array list
	 */
	public static boolean inList(List<String> array, String value)
	{
		boolean found= false;
		for (String s : array) {
			if (s.equals(value)) {
				found= true;
				break;
			}
		}
		return found;
	}

	public static void sleep(int seconds)
	{
		try {
			// The int product overflows for seconds above 2147483. An interrupt is swallowed, and
			// the thread's interrupt flag stays cleared.
			Thread.sleep(seconds * 1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shift-and-xor hash: shift left by 4 bits, add the next byte and fold the
	 * high nibble of the lower 32 bits back in.
	 * 
	 * @param bytes
	 *            hash a byte array to a long value
	 * @return hashed long value
	 */
	public static long hashByteArray(byte[] bytes)
	{

		long hash= 0;
		for (int i= 0; i < bytes.length; i++) {
			// Shifts left one hex digit and adds the byte sign-extended, so bytes 0x80..0xFF
			// subtract from the hash rather than add. For bytes {1, 2} the hash becomes 1, then
			// 0x10 + 2 = 0x12.
			hash= (hash<<4)+bytes[i];

			long x;
			// When bits 28..31 are set, they are moved down by 24 bits into bits 4..7 and XORed
			// in, so the top nibble feeds back into the low bits.
			if ((x= hash & 0xF0000000L) != 0) {
				hash^= (x>>24);
			}
			// x is zero whenever the branch was skipped, so this only ever clears bits 28..31.
			// Bits above 31 are never cleared and can still build up from earlier shifts and from
			// negative bytes.
			hash&= ~x; // clear the high nibble
		}
		return hash;

	}

	public static byte[] readFileToByteArray(String fileName)
	{
		File file= new File(fileName);
		if (!file.exists()) {
			Log.error("File not exist: "+fileName);
			return null;
		}
		return readFileToByteArray(file);
	}
	
	public static Boolean fileOrFolderExists(String fileName){
		return new File(fileName).exists();
	}

	public static byte[] readFileToByteArray(File file)
	{
		try (InputStream is= new FileInputStream(file)) {
			// Get the size of the file
			long length= file.length();
			// A byte array can hold at most Integer.MAX_VALUE entries, so any larger length would
			// overflow the int cast below.
			if (length > Integer.MAX_VALUE) {
				Log.error("File is too large");
				return null;
			}
			// Create the byte array to hold the data
			byte[] bytes= new byte[(int)length];
			// Read in the bytes
			int offset= 0;
			int numRead= 0;
			// The loop ends on end of file (-1) or once the array is full. A file that shrinks
			// after length() leaves the tail of the array zero-filled, and only a log line marks
			// this.
			while ((offset < bytes.length) && ((numRead= is.read(bytes, offset, bytes.length- offset)) >= 0)) {
				offset+= numRead;
			}
			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				Log.error("Could not completely read file "+file.getName());
			}
			// Return bytes; the input stream is closed on every path
			return bytes;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getHostName()
	{
		String hostName;
		try {
			hostName= InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e) {
			e.printStackTrace();
			hostName= "Unknown";
		}
		return hostName;
	}

	/**
	 * return files in the folder by file pattern
	 * 
	 * @param folderName
	 * @param pattern
	 * @return files directly in the folder whose names match the pattern
	 */
	public static List<File> getFile(String folderName, String pattern)
	{
		File root= new File(folderName);
		if (!root.exists() || !root.isDirectory()) {
			throw new GenericException("Not exist or not folder: "+folderName);
		}
		List<File> result= new ArrayList<File>();
		File[] files= root.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				if (file.getName().matches(pattern)) {
					result.add(file);
				}
			}
		}
		return result;
	}

	public static String fileNameWithNewExtension(String filename, String ext)
	{
		// A filename with no '.' makes lastIndexOf return -1, and substring throws. ext replaces
		// everything from the last dot on, so it should include its own dot.
		return filename.substring(0, filename.lastIndexOf("."))+ext;
	}

	public static String addPathEnv(String ... path)
	{
		String oldPath = System.getenv("PATH");
		String newPath = "PATH=";
		for (String p : path) {
			// Entries are joined with ';', as in a Windows PATH, and placed in front of the
			// existing value. An unset PATH appends "null".
			newPath+=p+";";
		}
		return newPath+oldPath;
	}


	public static void dumpEnv() {
		Map<String, String> all = System.getenv();
		Iterator<String> it = all.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = all.get(key);
			Log.info(key+"="+value);
		}
	}

	/**
	 * Build a HOME environment entry from HOMEDRIVE and HOMEPATH.
	 * @return the HOME entry
	 */
	public static String getHomeEnv()
	{
		String drive = System.getenv("HOMEDRIVE");
		String path = System.getenv("HOMEPATH");
		// Either variable being unset shows up as "null" in the result.
		return "HOME="+drive+path;
	}

	public static void assertFolder(String folderName)
	{
		File file = new File(folderName);
		if (!file.isDirectory()) {
			throw new GenericException("Path "+folderName+" is not a folder.");
		}
	}

	public static Boolean writeByteArrayToFile(String filename, byte[] content)
	{
		try {
		FileOutputStream fos = new FileOutputStream(filename);
		fos.write(content);
		fos.close();
		return true;
		}
		catch (Exception e) {
			Log.exception(e);
			return false;
		}
	}

	private static final int BUFFER_SIZE = 1024 * 10;
	public static Boolean zipFile(String outputZipFile, String ... inputFiles)
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputZipFile))) {
	        int count;
	        byte[] b;

	        for (String inputFile: inputFiles)
	        {
	        	File f = new File(inputFile);
	        	if (!f.exists()) {
	        		Log.info("Ignore non-existed file: "+inputFile);
					continue;
				}
	            try (FileInputStream in = new FileInputStream(inputFile)) {
	                // The entry name is the input path exactly as given, directories included.
	                // Missing inputs are skipped, so an archive can be empty.
	                out.putNextEntry(new ZipEntry(inputFile));     
	                b = new byte[BUFFER_SIZE];
	                while ((count = in.read(b)) > 0) {
	                    out.write(b, 0, count);
	                }
	            }
	        }
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.exception(e);
			return false;
		}
        return true;
	}

	public static Boolean zipFolder(String inputFolder,
			String outputZipFile) {
		Log.error("Not Implemented");
		return true;
	}

	/**
	 * convert yyyyMMddHHmmss to UTC value
	 * 
	 * @param dateString
	 * @return milliseconds since the epoch, or -1 if the string cannot be parsed
	 */
	public static long dateStringToUTC(String dateString)
	{
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmss");
		Date d;
		try {
			d= sdf.parse(dateString);
		}
		catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
		// Parses in the default time zone and returns epoch milliseconds, not seconds.
		// SimpleDateFormat is lenient, so an out-of-range field rolls over instead of failing.
		return d.getTime();
	}

	public static byte[] getMD5Sum(String file)
	{
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        InputStream is = new FileInputStream(file);
	        is = new DigestInputStream(is, md);
	        // The DigestInputStream updates md as bytes are read, so draining the stream is enough
	        // to produce the hash. Any failure, including a missing file, is logged and returns null.
	        try {
	            byte[] buff = new byte[2048];
	            while (is.read(buff) != -1);
	        } finally {
	            is.close();
	        }
	        return md.digest();
	    } catch(Exception e){
	        Log.exception(e);
	    }
	    return null;
	}

	public static void main(String[] args)
	{
		Log.painfullySlowMode(true);
		Log.ShowDebug = true;
		long v = dateStringToUTC("20131118070000");
		Log.debug("value: "+v);
		
		Log.debug("Done");
	}
}
