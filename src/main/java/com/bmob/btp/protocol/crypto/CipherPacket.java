package com.bmob.btp.protocol.crypto;

/**
 * Packs a type byte, a key and an encrypted payload into one array for use as a message body.
 */
public final class CipherPacket
{
  private byte[] payload;
  private byte[] key;
  private byte packetType;
  private short totalLength;

  public final byte[] getPayload()
  {
    return this.payload;
  }

  public CipherPacket(byte[] payload, byte[] key, byte packetType)
  {
    this.payload = payload;
    this.key = key;
    this.packetType = packetType;
  }

  // Layout: one type byte, 16 key bytes, then the payload
  public final byte[] toBytes()
  {
    // The length is computed once and cached. A null payload gives 17 bytes, a 32-byte payload
    // gives 49, and the total must fit in a short.
    if (this.totalLength == 0)
    {
      if (this.payload == null)
        this.totalLength = 1 + 16;
      else
        this.totalLength = (short)(1 + 16 + this.payload.length);
    }

    byte[] bytes = new byte[this.totalLength];
    bytes[0] = this.packetType;
    // key must hold at least 16 bytes, and only the first 16 are copied.
    for (int j = 0; j < 16; j++)
      bytes[(j + 1)] = this.key[j];
    int length = this.payload == null ? 0 : this.payload.length;
    for (int k = 0; k < length; k++)
      bytes[(k + 1 + 16)] = this.payload[k];
    return bytes;
  }
}
