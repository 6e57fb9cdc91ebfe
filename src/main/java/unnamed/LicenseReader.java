package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class LicenseReader {

	public final String readLicenseText() {
		String text = "";
		String path = "/LicenseAgreement.txt";
		
		try {
			InputStream input = getClass().getResourceAsStream(path);
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			int read;
			while ((read = input.read()) != -1) {
				output.write(read);
			}

			return output.toString();
		} catch (Exception error) {
			System.out
					.println("The connection could not be established.");
		}

		return text;
	}

}
