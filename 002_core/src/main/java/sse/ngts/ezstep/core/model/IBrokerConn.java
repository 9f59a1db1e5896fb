/*
 * Minimal credential contract for a broker connection: username and password accessors.
 */
package sse.ngts.ezstep.core.model;

public interface IBrokerConn
{
	String getUsername();
	String getPassword();
	void setUsername(String username);
	void setPassword(String password);
}
