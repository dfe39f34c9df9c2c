/*
 * Holds an age value and its age id for one point of sale, as a mutable bean whose setters store
 * values without checks.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.pos.data.dao.general.DbHolder;

public class AgeTable extends DbHolder {

    /**
     * Null until set, so a new record is tied to no point of sale.
     */
    private Long posId = null;
    private Integer age = 0;
    private Integer ageId = 1;

    public Integer getAge () {
        return age;
    }

    public void setAge (Integer age) {
        this.age = age;
    }

    public Integer getAgeId () {
        return ageId;
    }

    public void setAgeId (Integer ageId) {
        this.ageId = ageId;
    }

    public Long getPosId () {
        return posId;
    }

    public void setPosId (Long posId) {
        this.posId = posId;
    }

}
