/*
 * Response envelope extending ResponseBean whose data holds the PLU, assortment and department
 * lists.
 */
package sk.tallemex.synchronization.synchroserver.json;

public class GetPluResponse extends ResponseBean
{
    private GetPluResponseData data;
    
    public GetPluResponse()
    {
    }

    public GetPluResponseData getData()
    {
        return data;
    }

    public void setData(GetPluResponseData data)
    {
        this.data = data;
    }
}
