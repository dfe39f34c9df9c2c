/*
 * Response envelope extending ResponseBean whose data is a list of paragon summaries, one
 * GetParagonsListResponseTable per paragon.
 */
package sk.tallemex.synchronization.synchroserver.json;

import java.util.List;

public class GetParagonsListResponse extends ResponseBean
{
    private List<GetParagonsListResponseTable> data;

    public GetParagonsListResponse()
    {
    }

    public List<GetParagonsListResponseTable> getData()
    {
        return data;
    }

    public void setData(List<GetParagonsListResponseTable> data)
    {
        this.data = data;
    }
}
