package unnamed;

import com.emoze.util.ByteUtils;

public final class AccountSettings extends Packet {
   public String accountName;
   public long uid;
   public int accountType;
   public String label;
   public String password;
   private String loginName;
   public String smtpHost;
   public String imapHost;
   public int fetchLimit;
   public int retryCount;
   public int syncIntervalMinutes;
   public int maxConnections;
   public int protocol;
   public int[] scheduleSlots;
   public FolderRecord[] schedules;
   public String signature;
   private int port;
   public String proxyHost;
   public String proxyUser;
   public int authType;
   public String emailAddress;
   public int pop3Port;
   public int smtpPort;
   public int sslMode;
   public int timeout;
   public String inboxName;
   public String sentName;
   public String draftsName;
   public String trashName;
   public int checkIntervalMinutes;
   private int extraFlags;
   private Permission options;
   private int lastSyncState;
   private int checksum;
   public byte protocolType;

   public final int getSize() {
      int size = super.getSize() + 4;
      size += stringSize(this.label);
      size += 8;
      size += stringSize(this.accountName);
      size += stringSize(this.password);
      size += stringSize(this.loginName);
      size += stringSize(this.smtpHost);
      size += stringSize(this.imapHost);
      size += 4;
      size += 4;
      size += 4;
      size += 4;
      size += 4;
      size += 4;
      size += 44;

      for(int index = 0; index < 11; ++index) {
         size += this.schedules[index].getSize();
      }

      size += stringSize(this.signature);
      size += 4;
      size += stringSize(this.proxyHost);
      size += stringSize(this.proxyUser);
      size += 4;
      size += stringSize(this.emailAddress);
      size += 4;
      size += 4;
      size += 4;
      size += 4;
      size += stringSize(this.inboxName);
      size += stringSize(this.sentName);
      size += stringSize(this.draftsName);
      size += stringSize(this.trashName);
      size += 4;
      size += 4;
      size += 4;
      size += 140;
      size += 4;
      return size;
   }

   public final int writeTo(byte[] buffer, int offset) {
      int origOffset = offset;
      offset += super.writeTo(buffer, offset);
      if (this.accountType == 9) {
         this.accountType = 0;
      }

      offset += ByteUtils.writeInt(buffer, this.accountType, offset);
      offset += writeString(buffer, this.label, offset);
      offset += ByteUtils.writeLong(buffer, this.uid, offset);
      offset += writeString(buffer, this.accountName, offset);
      offset += writeString(buffer, this.password, offset);
      offset += writeString(buffer, this.loginName, offset);
      offset += writeString(buffer, this.smtpHost, offset);
      offset += writeString(buffer, this.imapHost, offset);
      offset += ByteUtils.writeInt(buffer, this.fetchLimit, offset);
      offset += ByteUtils.writeInt(buffer, this.retryCount, offset);
      offset += ByteUtils.writeInt(buffer, this.syncIntervalMinutes, offset);
      offset += ByteUtils.writeInt(buffer, this.maxConnections, offset);
      offset += ByteUtils.writeInt(buffer, this.protocol, offset);
      offset += ByteUtils.writeInt(buffer, 11, offset);

      int index;
      for(index = 0; index < 11; ++index) {
         offset += ByteUtils.writeInt(buffer, this.scheduleSlots[index], offset);
      }

      for(index = 0; index < 11; ++index) {
         offset += this.schedules[index].writeTo(buffer, offset);
      }

      offset += writeString(buffer, this.signature, offset);
      offset += ByteUtils.writeInt(buffer, this.port, offset);
      offset += writeString(buffer, this.proxyHost, offset);
      offset += writeString(buffer, this.proxyUser, offset);
      offset += ByteUtils.writeInt(buffer, this.authType, offset);
      offset += writeString(buffer, this.emailAddress, offset);
      offset += ByteUtils.writeInt(buffer, this.pop3Port, offset);
      offset += ByteUtils.writeInt(buffer, this.smtpPort, offset);
      offset += ByteUtils.writeInt(buffer, this.sslMode, offset);
      offset += ByteUtils.writeInt(buffer, this.timeout, offset);
      offset += writeString(buffer, this.inboxName, offset);
      offset += writeString(buffer, this.sentName, offset);
      offset += writeString(buffer, this.draftsName, offset);
      offset += writeString(buffer, this.trashName, offset);
      offset += ByteUtils.writeInt(buffer, this.checkIntervalMinutes, offset);
      offset += ByteUtils.writeInt(buffer, this.extraFlags, offset);
      offset += ByteUtils.writeInt(buffer, this.lastSyncState, offset);
      int start = offset;

      // the options block is written as zeros
      for(index = start; index < start + 140; ++index) {
         buffer[index] = 0;
      }

      offset += 140;
      offset += ByteUtils.writeInt(buffer, this.checksum, offset);
      return offset - origOffset;
   }

   public final int readFrom(byte[] buffer, int count, int offset) {
      int origOffset = offset;
      offset += super.readFrom(buffer, count, offset);
      this.accountType = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.label = readString(buffer, offset);
      offset += stringSize(this.label);
      this.uid = ByteUtils.readLong(buffer, offset);
      offset += 8;
      this.accountName = readString(buffer, offset);
      offset += stringSize(this.accountName);
      this.password = readString(buffer, offset);
      offset += stringSize(this.password);
      this.loginName = readString(buffer, offset);
      offset += stringSize(this.loginName);
      this.smtpHost = readString(buffer, offset);
      offset += stringSize(this.smtpHost);
      this.imapHost = readString(buffer, offset);
      offset += stringSize(this.imapHost);
      this.fetchLimit = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.retryCount = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.syncIntervalMinutes = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.maxConnections = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.protocol = ByteUtils.readInt(buffer, offset);
      offset += 4;
      int totalSlots = ByteUtils.readInt(buffer, offset);
      offset += 4;

      int index;
      for(index = 0; index < totalSlots; ++index) {
         this.scheduleSlots[index] = ByteUtils.readInt(buffer, offset);
         offset += 4;
      }

      for(index = 0; index < totalSlots; ++index) {
         offset += this.schedules[index].readFrom(buffer, count - offset, offset);
      }

      this.signature = readString(buffer, offset);
      offset += stringSize(this.signature);
      this.port = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.proxyHost = readString(buffer, offset);
      offset += stringSize(this.proxyHost);
      this.proxyUser = readString(buffer, offset);
      offset += stringSize(this.proxyUser);
      this.authType = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.emailAddress = readString(buffer, offset);
      offset += stringSize(this.emailAddress);
      this.pop3Port = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.smtpPort = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.sslMode = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.timeout = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.inboxName = readString(buffer, offset);
      offset += stringSize(this.inboxName);
      this.sentName = readString(buffer, offset);
      offset += stringSize(this.sentName);
      this.draftsName = readString(buffer, offset);
      offset += stringSize(this.draftsName);
      this.trashName = readString(buffer, offset);
      offset += stringSize(this.trashName);
      this.checkIntervalMinutes = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.extraFlags = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.lastSyncState = ByteUtils.readInt(buffer, offset);
      offset += 4;
      offset += 140;
      this.checksum = ByteUtils.readInt(buffer, offset);
      offset += 4;
      this.protocolType = (byte)(this.protocol == 0 ? 1 : 2);
      return offset - origOffset;
   }

   public AccountSettings() {
      super(9, 0);
      this.accountType = 8;
      this.fetchLimit = 127;
      this.retryCount = 0;
      this.syncIntervalMinutes = 1440;
      this.maxConnections = 5;
      this.protocol = 1;
      this.scheduleSlots = new int[11];

      int index;
      for(index = 0; index < 11; ++index) {
         this.scheduleSlots[index] = 0;
      }

      this.scheduleSlots[1] = 1;
      this.schedules = new FolderRecord[11];

      for(index = 0; index < 11; ++index) {
         this.schedules[index] = new FolderRecord();
      }

      this.port = 443;
      this.authType = 0;
      this.pop3Port = 110;
      this.smtpPort = 25;
      this.sslMode = 0;
      this.timeout = 0;
      this.checkIntervalMinutes = 60;
      this.lastSyncState = 0;
      this.checksum = 0;
      this.options = new Permission();
      this.protocolType = (byte)(this.protocol == 0 ? 1 : 2);
   }

   public final boolean equals(Object otherObj) {
      AccountSettings other;
      return otherObj instanceof AccountSettings && this.accountType == (other = (AccountSettings)otherObj).accountType && this.uid == other.uid;
   }

   public final int hashCode() {
      return (int)((long)this.accountType + this.uid);
   }
}
