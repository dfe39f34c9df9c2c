package sk.tallemex.pos.data.dao.general;

public class DbHolder
{
	private Long id = null;
	
	public Long getId()
	{
		return id;
	}
	
	public void setId(Long id)
	{
		this.id = id;
	}
	
	/**
	 * An object counts as new exactly while it has no id.
	 */
	public boolean isNew()
	{
		if(id == null)
			return true;
		return false;
	}
	
	public String getOid()
	{
		return getOid(getClass(), id);
	}
	
	/**
	 * Builds class name plus "||" plus id. For example, WorkingBillItem with id 42 gives
	 * "sk.tallemex.pos.data.dao.WorkingBillItem||42". With a null id the result is "".
	 */
	public static String getOid(@SuppressWarnings("rawtypes") Class cls, Long id)
	{
		if(id == null)
			return "";
		return cls.getName()+"||"+id;
	}
	
	/**
	 * Two different objects without an id are never equal. For non-DbHolder arguments the identity
	 * check from Object.equals applies.
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		
		if(this.getId() == null )
			return false;
		
		if(obj instanceof DbHolder)
		{
			DbHolder d = (DbHolder)obj;
			
			if(d.getId() == null)
				return false;
			
			return d.getId().equals(getId());
		}
		
		return super.equals(obj);
	}
	
	public int hashCode()
	{
		if(getId() == null)
			return super.hashCode();
		return getId().hashCode();
	}
}
