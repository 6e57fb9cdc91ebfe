package unnamed;

final class IspSettingsFetcher implements EventHandler {
	private AccountScreen owner;
	private final RadioGroup protocolGroup;

	IspSettingsFetcher(AccountScreen owner, RadioGroup protocolGroup) {
		this.owner = owner;
		this.protocolGroup = protocolGroup;
	}

	public final void onEvent(EngineEvent event) {
		try {
			String email = owner.emailAddress.getText();
			// Without an "@", indexOf gives -1, so the whole text becomes the domain.
			int at = email.indexOf("@");
			String domain = email.substring(at + 1, email.length());

			// use HTTP request to get the ISP settings
			HttpFetcher fetcher = new HttpFetcher("http://reg.mailservice.example/ISPdb.jsp?domain=" + domain);

			if (!fetcher.failed) {   // HTTP request succeeded
				String buff = fetcher.getBody();

				// A reply with fewer than eight fields throws here or below, and the catch falls
				// back to manual entry.
				String[] temp = HttpFetcher.splitFields(buff);

				// temp[0] = Incoming Server Address
				// temp[1] = Server Port
				// temp[2] = IMAP
				// temp[3] = EAS
				// temp[4] = POP
				// temp[5] = exchangeSSL
				// temp[6] = imapSSL
				// temp[7] = popSSL

				// fill in the Server address and Server port.
				owner.getServerField().setText(temp[0].trim());
				owner.getPortField().setText(temp[1].trim());

				// check which email type supported
				// check IMAP support
				if (0 != Integer.parseInt(temp[2].trim())) {
					protocolGroup.select(owner.incomingImap);
					// SSL is applied only when the flag is exactly 1.
					owner.applySecurity(1 == Integer.parseInt(temp[6].trim()));
				}
				else
					// check EE support
					if (0 != Integer.parseInt(temp[3].trim()))
						owner.applySecurity(1 == Integer.parseInt(temp[5].trim()));
					else
						// check POP support
						if (0 != Integer.parseInt(temp[4].trim())) {
							protocolGroup.select(owner.incomingPop);
							owner.applySecurity(1 == Integer.parseInt(temp[7].trim()));
						} else
							protocolGroup.select(owner.incomingImap);  // last default is IMAP
			}

			// With no reply, the fields are left for the user to fill in.
			if (fetcher.failed) // HTTP request failed
				owner.layoutMailFields();

		} catch (Exception e) {
			System.out.println("IMAP/POP3 Error: " + e.toString());
			owner.layoutMailFields();  // unreadable reply: enter the settings by hand
		}
	}
}
