package com.bmob.btp.e;

/**数据包<br>
 * 每个数据包都有命令/状态值和数据。
 */
public interface Packet {

	/**返回最基本的字节数组数据**/
	public byte[] getData();
	/**返回数据包的状态**/
	public com.bmob.btp.constant.MessageType getStatus();
	/**返回数据的命令**/
	public short getCommand();
}
