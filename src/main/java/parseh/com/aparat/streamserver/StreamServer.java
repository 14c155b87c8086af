/*
 * Runs a small HTTP server on the loopback interface that serves app assets, PDFs, text files and
 * MP4 films to a local client, decrypting the AES-encrypted parts on the fly. The background task
 * accepts each connection and hands its socket to a new thread running run(), which picks a
 * handler from the first path segment. The film and text handlers read the Range header and map
 * plain-byte offsets onto the encrypted file's layout using the header sizes computed in the
 * constructor. readFileData decrypts only the encrypted header region and copies the remaining
 * plain bytes unchanged.
 */
package parseh.com.aparat.streamserver;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.SecretKeySpec;

/**
 * Serves as both the AsyncTask that runs the accept loop and the Runnable that each per-request
 * thread executes, so every thread shares this instance's fields.
 */
public class StreamServer extends AsyncTask<Void, Void, Void> implements Runnable {
    static final String DEFAULT_FILE = "index.html";
    /**
     * Parsed Range header; start stays 0 when the header gives no first number, and end stays 0
     * when no second number is given.
     */
    private class Range{
        public String range;
        public int start;
        public int end;
    }
    static final File WEB_ROOT = new File(".");
    /**
     * Port 0 makes the ServerSocket bind to any free port chosen by the system; the real port is
     * read back into mainPort.
     */
    static final int PORT = 0;
    /**
     * Volatile because it is written by the background task and closed from close(), which may run
     * on another thread.
     */
    private volatile ServerSocket serverConnect;
    /**
     * Handoff slot for the newest accepted socket, read once by the thread started for it.
     */
    private Socket connect;
    // released once a request's thread has taken its socket from connect
    private final Semaphore connectTaken = new Semaphore(0);
    /**
     * Hex string that is converted to bytes to build the AES key on each read.
     */
    public String key;
    private byte[] IV=new byte[16];
    /**
     * Length of the plain header at the start of each film or text that is stored encrypted; every
     * other byte is stored as is.
     */
    public int bytesToDecode;
    /**
     * Plain bytes per encrypted chunk; the real size is one more, the length of each chunk once
     * encrypted.
     */
    public int block_size_to_read=63;
    private int real_block_size_to_read=block_size_to_read+1;
    /**
     * Upper limit on the bytes returned for one film range beyond the header.
     */
    public int bufferSize=1024*100;
    /**
     * Static, so the chosen port can be read without holding this instance.
     */
    public static int mainPort;
    private int numberOfEncryptionWithoutLastOne;
    private int lastBlockSize;
    private int lastEncryptionSize;
    private int differenceBetweenEncryptFileAndMainFile;
    /**
     * Encrypted header length in the file, while bytesToDecode is its decrypted length.
     */
    private int headerToDecrypt;
    private Context context;
    public StreamServer(String key,int bytesToDecode,Context context)
    {
        super();
        this.key=key;
        this.bytesToDecode=bytesToDecode;
        this.context=context;
        // Example with bytesToDecode 200: 3 full 63-byte chunks, a last block of 200 % 63 = 11
        // bytes, which pads to (11 / 16 + 1) * 16 = 16 bytes.
        this.numberOfEncryptionWithoutLastOne=(int) Math.floor(bytesToDecode/block_size_to_read);
        this.lastBlockSize=bytesToDecode%block_size_to_read;
        this.lastEncryptionSize=(int)(Math.floor((bytesToDecode%block_size_to_read)/16)+1)*16;
        // Each full chunk grows by one byte and the last block grows from 11 to 16, so the
        // difference is 3 + 16 - 11 = 8 and the encrypted header is 208 bytes, that is 3 * 64 +
        // 16. A last block of 0 bytes still counts as 16.
        this.differenceBetweenEncryptFileAndMainFile=numberOfEncryptionWithoutLastOne+lastEncryptionSize-lastBlockSize;
        this.headerToDecrypt=bytesToDecode+differenceBetweenEncryptFileAndMainFile;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // only this device's own player may reach the decrypted films
            serverConnect = new ServerSocket(PORT, 0, InetAddress.getLoopbackAddress());
            // Set only once the socket is bound, so it stays 0 until the server is listening.
            mainPort=serverConnect.getLocalPort();
            // we listen until user halts server execution
            while (true) {
                connect = serverConnect.accept();
                Thread thread = new Thread(this);
                thread.start();
                // Blocks until the new thread has copied connect, so the next accept cannot
                // overwrite the field before that thread has read it.
                connectTaken.acquireUninterruptibly();
                // Checked only after a connection arrives; close() also closes the socket, so a
                // waiting accept ends with an IOException instead.
                if(isCancelled()) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.e("error", "Server Connection error : " + e.getMessage());
        }
        return null;
    }
    @Override
    public void run() {

        // this request's own socket: the next one is accepted only once it is taken
        Socket connect = this.connect;
        connectTaken.release();
        BufferedReader in = null; PrintWriter out = null; BufferedOutputStream dataOut = null;
        try {
            in = new BufferedReader(new InputStreamReader(connect.getInputStream()));
            out = new PrintWriter(connect.getOutputStream());
            dataOut = new BufferedOutputStream(connect.getOutputStream());
            // The request line, such as "GET /film/dir/a.mp4 HTTP/1.1"; the remaining headers are
            // left in the reader for getRange.
            String input = in.readLine();
            if (input == null)
            {
                return;
            }
            StringTokenizer parse = new StringTokenizer(input);
            parse.nextToken(); // request method, not used
            String fileRequested = parse.nextToken();
            if (fileRequested.startsWith("/"))
            {
                fileRequested = fileRequested.substring(1);
            }

            // "film/dir/a.mp4" splits into the type "film" and the path "dir/a.mp4", which the
            // film handler receives as "/dir/a.mp4".
            List<String> requestFiles= new ArrayList<>(Arrays.asList(fileRequested.split("/")));
            String requestMimeType="";
            // A path with one segment leaves the type empty, so no case matches and the socket is
            // closed without any response.
            if(requestFiles.size()>1)
                requestMimeType=requestFiles.remove(0);
            switch (requestMimeType){
                case "asset":
                    runAsset(out,dataOut,ExtraFunction.join("/",requestFiles));
                    break;
                case "pdf":
                    runPdf(out,dataOut,"/"+ExtraFunction.join("/",requestFiles));
                    break;
                case "film":
                    runFilm(in,out,dataOut,"/"+ExtraFunction.join("/",requestFiles));
                    break;
                case "text":
                    runText(in,out,dataOut,"/"+ExtraFunction.join("/",requestFiles));
                    break;

            }

        } catch (IOException ioe) {
            Log.e("error", "Server error : " + ioe.getMessage());
        } finally {
            try {
                in.close();
                out.close();
                dataOut.close();
                connect.close(); // we close socket connection

            } catch (Exception e) {
                Log.e("error", "Error closing stream : " + e.getMessage());
            }

        }
    }
    /**
     * Serves the encrypted header of a text file; a request with no Range header gets only the
     * first headerToDecrypt bytes of the file, decrypted.
     */
    public void runText(BufferedReader in ,PrintWriter out ,BufferedOutputStream dataOut,String fileRequested) throws IOException {
        File file = webRootFile(fileRequested);
        int fileLength = (int) file.length();
        String content = "text/plain";
        byte[] fileData;
        Range range =getRange(in);
        if(range!=null)
        {
            // Here range.start is a file offset, not a plain offset, and at most headerToDecrypt
            // bytes are read from it, fewer near the end of the file.
            int end=range.start+headerToDecrypt;
            if(end<fileLength)
                fileData=readFileData(file, range.start, headerToDecrypt);
            else
                fileData=readFileData(file, range.start, fileLength-range.start);
            out.println("HTTP/1.1 206 Partial Content"); //version & status code
            out.println("Server: Java HTTP Server from Nouri : 1.0"); //server name
            out.println("Connection: Keep-Alive");
            out.println("Accept-Ranges: bytes");
            out.println("Date: " + new Date());
            // The reported span uses the decrypted length, so it can differ from the file bytes
            // that were read.
            out.println("Content-Range: bytes "+range.start+"-"+(range.start+fileData.length-1)+"/"+ fileLength); // number of bytes
            out.println("Content-type: " + content); // file type
            out.println("Content-length: " + fileData.length); // number of bytes
            out.println(); // blank line between headers and content, very important !
            out.flush(); // flush character output stream buffer
            dataOut.write(fileData);
            dataOut.flush();
        }
        else
        {
            fileData=readFileData(file, 0, headerToDecrypt);
            out.println("HTTP/1.1 200 OK"); //version & status code
            out.println("Server: Java HTTP Server from Nouri : 1.0"); //server name
            out.println("Connection: Keep-Alive");
            out.println("Accept-Ranges: bytes");
            out.println("Date: " + new Date());
            out.println("Content-type: " + content); // file type
            out.println("Content-length: " + fileData.length); // number of bytes
            out.println(); // blank line between headers and content, very important !
            out.flush(); // flush character output stream buffer
            dataOut.write(fileData);
            dataOut.flush();
        }

    }
    /**
     * Serves a film whose first bytesToDecode bytes are encrypted; the client sees plain offsets,
     * with a total length that leaves out the encryption overhead.
     */
    public void runFilm(BufferedReader in,PrintWriter out ,BufferedOutputStream dataOut,String fileRequested) throws IOException
    {
        File file = webRootFile(fileRequested);
        int fileLength = (int) file.length();
        String content = "video/mp4";
        byte[] fileData;
        Range range=getRange(in);
        if(range!=null)
        {

            // A start inside the plain header makes the whole encrypted header get decrypted,
            // since its chunks can only be decrypted from their own start.
            if(range.start<bytesToDecode)
            {
                fileData =readFileData(file, 0, Math.min(headerToDecrypt,fileLength));
                // Drops the plain bytes before the requested start, so the response runs only to
                // the end of the header and the player asks again for the rest.
                fileData =Arrays.copyOfRange(fileData, range.start, fileData.length);
            }
            else
            {
                // Past the header the file is plain, shifted by the overhead: with a difference of
                // 8, plain offset 500 is read at file offset 508, for up to bufferSize bytes.
                fileData=readFileData(file, (range.start+differenceBetweenEncryptFileAndMainFile), Math.min(bufferSize, fileLength-range.start-differenceBetweenEncryptFileAndMainFile));
            }

            out.println("HTTP/1.1 206 Partial Content"); //version & status code
            out.println("Server: Java HTTP Server from Nouri : 1.0"); //server name
            out.println("Connection: Keep-Alive");
            out.println("Accept-Ranges: bytes");
            out.println("Date: " + new Date());
            // Total length is the plain film size, fileLength minus the header overhead.
            out.println("Content-Range: bytes "+range.start+"-"+(range.start+fileData.length-1)+"/"+( fileLength-differenceBetweenEncryptFileAndMainFile)); // number of bytes
            out.println("Content-type: " + content); // file type
            out.println("Content-length: " + fileData.length); // number of bytes
            out.println(); // blank line between headers and content, very important !
            out.flush(); // flush character output stream buffer
            dataOut.write(fileData);
            dataOut.flush();
        }
        else
        {
            // Without a Range header only the decrypted header is sent, with status 200.
            fileData=readFileData(file, 0, headerToDecrypt);
            out.println("HTTP/1.1 200 OK"); //version & status code
            out.println("Server: Java HTTP Server from Nouri : 1.0"); //server name
            out.println("Connection: Keep-Alive");
            out.println("Accept-Ranges: bytes");
            out.println("Date: " + new Date());
            out.println("Content-type: " + content); // file type
            out.println("Content-length: " + fileData.length); // number of bytes
            out.println(); // blank line between headers and content, very important !
            out.flush(); // flush character output stream buffer
            dataOut.write(fileData);
            dataOut.flush();
        }

    }
    /**
     * Sends a whole PDF, decrypting the full file as a single unit.
     */
    public void runPdf(PrintWriter out ,BufferedOutputStream dataOut,String fileRequested) throws IOException
    {
        // Percent escapes in the path are decoded before the file is looked up.
        File file = webRootFile(Uri.decode(fileRequested));
        byte[] fileData = readCompleteFileData(file);

        String content = "application/pdf";
        out.println("HTTP/1.1 200 OK"); //version & status code
        out.println("Server: Java HTTP Server from Nouri : 1.0"); //server name
        out.println("Accept-Ranges: bytes");
        out.println("Date: " + new Date());
        out.println("Content-type: " +content); // file type
        out.println("Content-length: " + fileData.length); // number of bytes
        out.println(); // blank line between headers and content, very important !
        out.flush(); // flush character output stream buffer
        dataOut.write(fileData, 0, fileData.length);
        dataOut.flush();

    }
    public void runAsset(PrintWriter out ,BufferedOutputStream dataOut,String fileRequested) throws IOException
    {
        // Parsing as a URL drops any query or fragment and decodes the path before the asset
        // lookup.
        Uri uri=Uri.parse("http://localhost/"+fileRequested);
        String path=uri.getPath();
        if (path.startsWith("/"))
        {
            path=path.substring(1);
        }
        byte[] fileData = loadAssetFile(path);
        int fileLength = fileData.length;
        // The Content-type line is skipped when this yields an empty string.
        String content =ExtraFunction.getMimeType(new File(path));
        out.println("HTTP/1.1 200 OK"); //version & status code
        out.println("Server: Java HTTP Server from Nouri : 1.0"); //server name
        out.println("Accept-Ranges: bytes");
        out.println("Date: " + new Date());
        if(content.length()!=0)
            out.println("Content-type: " +content); // file type
        out.println("Content-length: " + fileLength); // number of bytes
        out.println(); // blank line between headers and content, very important !
        out.flush(); // flush character output stream buffer
        dataOut.write(fileData, 0, fileLength); // write file
        dataOut.flush();

    }
    /**
     * Returns the asset's bytes, or an empty array when it cannot be opened, which serves as a
     * response with Content-length 0.
     */
    public byte[] loadAssetFile(String FileName)
    {
        byte[] buffer=new byte[0];
        try {
            InputStream is=context.getAssets().open(FileName);
            buffer=new byte[is.available()];
            is.read(buffer);
            is.close();
        }
        catch (IOException e)
        {
            // a missing asset is served as an empty body
        }
        return buffer;
    }
    public void close()
    {
        // Marks the task cancelled before closing, so the loop stops even if accept still returns
        // a socket.
        cancel(true);
        try {
            // ends the accept() that the server's loop waits in
            if (serverConnect != null)
                serverConnect.close();
        } catch (IOException e) {
            Log.e("error", "Error closing server : " + e.getMessage());
        }
    }
    /**
     * The requested file, which must lie inside WEB_ROOT.
     */
    private File webRootFile(String fileRequested) throws IOException {
        File file = new File(WEB_ROOT, fileRequested);
        File root = WEB_ROOT.getCanonicalFile();
        // Walks up from the canonical path; reaching the canonical root proves containment, while
        // running out of parents means the path escaped it.
        for (File parent = file.getCanonicalFile(); parent != null; parent = parent.getParentFile())
            if (parent.equals(root))
                return file;
        throw new IOException("Outside the web root : " + fileRequested);
    }
    /**
     * Reads length bytes at file offset start and returns them with any part inside the encrypted
     * header decrypted, so the result can be shorter than length.
     */
    private byte[] readFileData(File file,int start,int length) throws IOException {
        FileInputStream fileIn = null;
        byte[] fileData = new byte[length];
        byte[] tempfileData;
        int fileStart=start;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try{
            fileIn = new FileInputStream(file);
            fileIn.skip(start);
            fileIn.read(fileData);
            SecretKeySpec secret=new SecretKeySpec(Encryption.hexStringToByteArray(key),"AES");
            // End offset, one past the last byte that was read.
            int headerToRead=start+length;
            // Whole span lies in the header: decrypt it chunk by chunk up to its end, the last
            // chunk possibly shorter.
            if(start<headerToDecrypt &&headerToRead<headerToDecrypt )
            {
                while (start<headerToRead)
                {
                    int k=0;
                    // Chunks are cut every 64 bytes counting from start, so they line up with the
                    // encrypted chunks only when start is a multiple of 64.
                    if(start+real_block_size_to_read<headerToRead)
                        tempfileData=new byte[real_block_size_to_read];
                    else
                        tempfileData=new byte[headerToRead-start];
                    for(int i=start;i<tempfileData.length+start;i++)
                    {
                        tempfileData[k]=fileData[i-fileStart];
                        k++;
                    }
                    bos.write(Encryption.decrypt(tempfileData,secret,IV));
                    start=start+real_block_size_to_read;
                }
            }
            else if(start<headerToDecrypt &&(headerToRead)>=headerToDecrypt)
            {
                // Span crosses the header end: for 0 to 300 with a 208-byte header, decrypt
                // [0,64), [64,128), [128,192) and [192,208), then copy the 92 plain bytes.
                while (start<headerToDecrypt)
                {
                    int k=0;
                    if(start+real_block_size_to_read<headerToDecrypt)
                        tempfileData=new byte[real_block_size_to_read];
                    else
                        tempfileData=new byte[headerToDecrypt-start];
                    for(int i=start;i<tempfileData.length+start;i++)
                    {
                        tempfileData[k]=fileData[i-fileStart];
                        k++;
                    }
                    bos.write(Encryption.decrypt(tempfileData,secret,IV));
                    start=start+real_block_size_to_read;
                }
                // the plain bytes read after the encrypted header
                bos.write(fileData, headerToDecrypt-fileStart, headerToRead-headerToDecrypt);
            }
            else
            {
                // Span starts at or past the header end, so the bytes are returned unchanged.
                bos.write(fileData);
            }
      } finally {
            if (fileIn != null)
                fileIn.close();
        }
        return bos.toByteArray();
    }
    /**
     * Reads the whole file and decrypts it in one call with the same key and IV used for film
     * chunks.
     */
    private byte[] readCompleteFileData(File file) throws IOException {
        FileInputStream fileIn = null;
        byte[] fileData = new byte[(int) file.length()];

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        SecretKeySpec secret=new SecretKeySpec(Encryption.hexStringToByteArray(key),"AES");
        try{
            fileIn = new FileInputStream(file);
            fileIn.read(fileData);
            bos.write(Encryption.decrypt(fileData, secret, IV));
       } finally {

            if (fileIn != null)

                fileIn.close();
        }

        return bos.toByteArray();
    }
    /**
     * Reads header lines up to the blank line and returns the first Range found, or null; any
     * lines after it are left unread.
     */
    private Range getRange(BufferedReader in)
    {
        Range ra=null;
        try {
            String input = in.readLine();
            String read = input;
            while (read != null && !read.equals("")) {
                if (read.contains("Range")) {
                    // "Range: bytes=100-200" gives start 100 and end 200; "bytes=100-" splits into
                    // only "100", so end stays 0, and "bytes=-500" leaves start 0.
                    String[] firstSplit = read.split("bytes=");
                    String[] secondSplit = firstSplit[1].split("-");
                    ra = new Range();
                    ra.range = read;
                    if (secondSplit.length > 0 && !secondSplit[0].isEmpty())
                        ra.start = Integer.parseInt(secondSplit[0]);
                    if (secondSplit.length > 1)
                        ra.end = Integer.parseInt(secondSplit[1]);
                    // Stops at the first match, so later headers, such as the blank line, are
                    // never consumed.
                    break;
                }
                read = in.readLine();
            }

        }
        catch (IOException ex) {
            Logger.getLogger(StreamServer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ra;
    }
}
