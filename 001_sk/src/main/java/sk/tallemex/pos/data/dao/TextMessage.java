/*
 * Carries a text message with its POS id and message number, and hands loading and saving to the
 * TextMessage class in the db controller package. Whether a message is new is judged only by
 * oldMessageNumber.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;

import sk.tallemex.pos.data.dao.general.DbHolder;

public class TextMessage extends DbHolder
{

    private String message = "";
    private Long posId;
    private Integer messageNumber;
    /**
     * Stays null until set, which keeps isNew true. It lets a current and a prior message number
     * be held apart.
     */
    private Integer oldMessageNumber;

    public TextMessage()
    {
    }

    public TextMessage(String message, Long posId, Integer messageNumber)
    {
        // Runs the empty no-arg constructor first, then sets the three fields; oldMessageNumber is
        // left null, so the result counts as new.
        this();
        this.message = message;
        this.posId = posId;
        this.messageNumber = messageNumber;
    }

    @Override
    public boolean isNew()
    {
        if (oldMessageNumber == null)
        {
            return true;
        }
        return false;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Integer getMessageNumber()
    {
        return messageNumber;
    }

    public void setMessageNumber(Integer messageNumber)
    {
        this.messageNumber = messageNumber;
    }

    public Integer getOldMessageNumber()
    {
        return oldMessageNumber;
    }

    public void setOldMessageNumber(Integer oldMessageNumber)
    {
        this.oldMessageNumber = oldMessageNumber;
    }

    public Long getPosId()
    {
        return posId;
    }

    public void setPosId(Long posId)
    {
        this.posId = posId;
    }

    public static TextMessage open(int messageNumber)
    {
        return sk.tallemex.pos.data.db.controller.TextMessage.open(messageNumber);
    }

    /**
     * Returns what the controller's save returns; any SQLException it throws passes straight to
     * the caller.
     */
    public TextMessage save() throws SQLException
    {
        return sk.tallemex.pos.data.db.controller.TextMessage.save(this);
    }

}
