/*
 * Loads the bundled /LicenseAgreement.txt resource as a string and returns an empty string if it
 * cannot be read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LicenseReader {

	public final String readLicenseText() {
		String text = "";
		String path = "/LicenseAgreement.txt";
		InputStream input = null;
		
		try {
			input = getClass().getResourceAsStream(path);
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			int read;
			// Copies one byte at a time; a missing resource leaves input null, and the resulting
			// exception is caught below so the empty text is returned.
			while ((read = input.read()) != -1) {
				output.write(read);
			}

			// The bytes are decoded with the platform's default character encoding.
			return output.toString();
		} catch (Exception error) {
			System.out.println("Unable to read " + path + ": " + error);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException error) {
			}
		}

		return text;
	}

}
