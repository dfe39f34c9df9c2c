/*
 * Payload of GetPluResponse grouping three lists: PLU entries, assortment entries and departments,
 * each a list of its own bean type.
 */
package sk.tallemex.synchronization.synchroserver.json;

import java.util.List;

public class GetPluResponseData
{
    /**
     * The lists stay null until set, so readers must allow for null as well as empty lists.
     */
    private List<GetPluResponsePlu> plu;
    private List<GetPluResponseAssort> assort;
    private List<GetPluResponseDept> dept;

    public GetPluResponseData()
    {
    }

    public List<GetPluResponsePlu> getPlu()
    {
        return plu;
    }

    public void setPlu(List<GetPluResponsePlu> plu)
    {
        this.plu = plu;
    }

    public List<GetPluResponseAssort> getAssort()
    {
        return assort;
    }

    public void setAssort(List<GetPluResponseAssort> assort)
    {
        this.assort = assort;
    }

    public List<GetPluResponseDept> getDept()
    {
        return dept;
    }

    public void setDept(List<GetPluResponseDept> dept)
    {
        this.dept = dept;
    }
}
