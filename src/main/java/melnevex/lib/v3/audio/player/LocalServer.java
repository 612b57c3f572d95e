/*
 * Serves one HTTP request on an already accepted socket, on its own thread. run() reads the
 * request line and drains the headers; a GET of the root returns a small HTML page, a GET of any
 * other path streams audio, and any other method gets a 404. sendResponse writes the status and
 * headers and then either the HTML body or, through sendFile, the audio bytes, paced by how many
 * the AudioStreamInput reports as decrypted. interrupt() ends that loop, and successBytes shows
 * how far it got.
 */
package melnevex.lib.v3.audio.player;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;

public class LocalServer extends Thread {
    static final String HTML_START = "<html><title>HTTP Server in java</title><body>";
    static final String HTML_END = "</body></html>";

    /**
     * Bytes of audio written to the client so far, updated after each chunk in sendFile and read
     * through getSuccessBytes.
     */
    private int successBytes;
	Socket connectedClient = null;
	BufferedReader inFromClient = null;
	DataOutputStream outToClient = null;

    private boolean mIsRunning = true;
    private AudioStreamInput mAudioStreamInput;
    private ObNativePlayer mPlayer;
    private int mTotalSize;


    public LocalServer(Socket client) {
        this.connectedClient = client;
    }

	public LocalServer(Socket client, AudioStreamInput audioStreamInput) {
		this.connectedClient = client;
        mAudioStreamInput = audioStreamInput;
        // The total is read once here and becomes the Content-Length of a file response.
        mTotalSize = mAudioStreamInput.getTotal();
        mPlayer = null;
	}

    public LocalServer(Socket client, AudioStreamInput audioStreamInput, ObNativePlayer player) {
        this.connectedClient = client;
        mPlayer = player;
        mAudioStreamInput = audioStreamInput;
        mTotalSize = mAudioStreamInput.getTotal();
    }

	public void run() {
		try {

			inFromClient = new BufferedReader(new InputStreamReader(
					connectedClient.getInputStream()));

			outToClient = new DataOutputStream(
					connectedClient.getOutputStream());

			String requestString = inFromClient.readLine();
			String headerLine = requestString;

			StringTokenizer tokenizer = new StringTokenizer(headerLine);
			String httpMethod = tokenizer.nextToken();
			String httpQueryString = tokenizer.nextToken();

			StringBuffer responseBuffer = new StringBuffer();
			responseBuffer.append("<b> This is the HTTP Server Home Page.... </b><BR>");
			responseBuffer.append("The HTTP Client request is ....<BR>");

			// Header characters are read only while the reader reports buffered input, stopping at
			// the blank line that ends the headers; they are collected but not otherwise
			// inspected.
			while (inFromClient.ready()) {
				headerLine += (char) inFromClient.read();

				if (headerLine.endsWith("\r\n\r\n")) {
					break;
				}
			}

			if (httpMethod.equals("GET")) {
				if (httpQueryString.equals("/")) {
					// The default home page

					sendResponse(200, responseBuffer.toString(), false);

				} else {
					// This is interpreted as a file name
					String fileName = httpQueryString.replaceFirst("/", "");
					// The decoded path only picks the Content-Type; the body of a file response is
					// always the audio data.
					fileName = URLDecoder.decode(fileName);

					if (fileName != null) {
						sendResponse(200, fileName, true);
					} else {
						sendResponse(404, "<b>The Requested resource not found ....Usage: http://127.0.0.1:5000 or http://127.0.0.1:5000/</b>", false);
					}

					return;
				}
			} else {
				sendResponse(404, "<b>The Requested resource not found ....Usage: http://127.0.0.1:5000 or http://127.0.0.1:5000/</b>", false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendResponse(int statusCode, String responseString, boolean isFile) throws Exception {

		String header = "Content-Type: text/html\r\n";
        String statusLine = statusCode == 200 ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 404 Not Found\r\n";
		String contentLength = null;

        if (isFile) {
            // The full total is advertised even while only part is decrypted; sendFile keeps
            // writing until that many bytes are sent or the thread is interrupted.
            contentLength = "Content-Length: " + Integer.toString(mTotalSize) + "\r\n";
            if (responseString != null && !responseString.endsWith(".htm") && !responseString.endsWith(".html")) {
                header = "Content-Type: audio/mp4\r\n";
            }

		} else {
            responseString = HTML_START + responseString + HTML_END;
            // writeBytes emits one byte per char, so the char count equals the bytes written.
            contentLength = "Content-Length: " + responseString.length() + "\r\n";
		}

		outToClient.writeBytes(statusLine);
		outToClient.writeBytes("Server: Java HTTPServer\r\n");
		outToClient.writeBytes(header);
		outToClient.writeBytes(contentLength);
		outToClient.writeBytes("Connection: close\r\n");
		outToClient.writeBytes("\r\n");

		if (isFile) {
			sendFile(outToClient);
		} else {
			outToClient.writeBytes(responseString);
		}

        if (outToClient != null) {
            outToClient.close();
        }
    }

    public int getSuccessBytes() {
        return successBytes;
    }

    private void sendFile(DataOutputStream outToClient) {
		int numOfBytes = 0;
		byte[] buffer = new byte[1024];
        ByteArrayInputStream bis = new ByteArrayInputStream(mAudioStreamInput.getData());

		try {
            do {
                // Only bytes up to the decrypted count are sent: with 3000 decrypted and none
                // sent, chunks of 1024, 1024 and 952 go out, and when nothing new is ready the
                // thread sleeps five seconds before checking again.
                int cursor = mAudioStreamInput.getDecryptedDataCount();
                int size = cursor - numOfBytes;
                if (size > 0) {
                    int readSize = bis.read(buffer, 0, size > buffer.length ? buffer.length : size);
                    numOfBytes += readSize;
                    outToClient.write(buffer, 0, readSize);
                    successBytes = numOfBytes;
                }
                else {
                    sleep(5000);
                }

            }while (numOfBytes != mAudioStreamInput.getTotal() && mIsRunning);

            bis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
        finally {
            IOUtils.closeQuietly(bis);
        }
	}

    @Override
    public void interrupt() {
        // The cleared flag ends the sendFile loop at its next check, and the inherited interrupt
        // wakes a pending sleep.
        mIsRunning = false;
        super.interrupt();
    }
}
