/*
 * Holds one device's ConnectWare ID, fixed at construction, plus settable connection state,
 * product, group and IP.
 */
package fenvazo;

public class IDigiDevice {

	private String connectWareID;
	/**
	 * False until setConnected is called; the string fields start as null.
	 */
	private boolean connected;
	private String product;
	private String group;
	private String ip;

	public IDigiDevice(String connectWareID) {
		this.connectWareID = connectWareID;
	}

	public String getConnectWareID() {
		return connectWareID;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}
}
