/*
 * Represents a subscribed PBU by its own member id and a table name. It has no config behind it,
 * so the inherited trader id is empty.
 */
package sse.ngts.ezstep.core.model;

public class SubscribedPBU extends PBU
{
	private String memberId;
	private String dbtable;
	
	public SubscribedPBU(String pbu, String dbtable)
	{
		this();
		this.memberId = pbu;
		this.dbtable = dbtable; 
	}

	public SubscribedPBU()
	{
		super(null);
	}

	@Override
	public String getMemberId()
	{
		return memberId;
	}

	public void setMemberId(String pbu)
	{
		this.memberId = pbu;
	}

	@Override
	public String getName()
	{
		// Appends a fixed "000001" suffix, e.g. member id "ABCDE" gives "ABCDE000001".
		return getMemberId() + "000001";
	}

	public String getDbtable()
	{
		return dbtable;
	}
	
	public void setDbtable(String dbtable)
	{
		this.dbtable = dbtable;
	}
	
	@Override
	public String toString() {
		return memberId+"->"+dbtable;
	}
}
