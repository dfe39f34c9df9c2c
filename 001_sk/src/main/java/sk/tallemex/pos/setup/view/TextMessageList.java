/*
 * Lists the stored text messages in a two-column table and adds, edits and deletes them through
 * one shared TextMessageDetail. Before the detail opens, the list gives it the set of numbers
 * already taken for it to check against: add passes every stored number, edit passes all but the
 * edited message's own. On submit the message is saved first, and only then is its row fetched
 * again by number into the table. A failed load or save shows the error and returns false without
 * touching the table.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localization.Localization;

import sk.tallemex.pos.data.dao.TextMessage;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Setup list of the text messages (numbered notes), edited in a TextMessageDetail. A new message
 * may take only a number no other message has.
 */
public class TextMessageList extends DefinedEntityList {

    public TextMessageList(final MainController mainController) {
        super(Localization.getString("dialog.setup.text_message_list.title"), mainController);
        this.setSize(400, 400);
    }

    @Override
    protected Object[] getTableColumnId() {
        // These ids are the keys that initColumnsDefinition puts into columnDefinition, so the two
        // lists must match.
        return new Object[] { "NUMBER", "MESSAGE" };
    }

    @Override
    protected void initColumnsDefinition() {
        // Maps the NUMBER column to the database column message_number, read as Integer.
        columnDefinition.put("NUMBER", new ColumnDefinition(Localization.getString("dialog.setup.text_message_list.column.number"), "message_number", Integer.class));
        columnDefinition.put("MESSAGE", new ColumnDefinition(Localization.getString("dialog.setup.text_message_list.column.message"), "message", String.class));
    }

    /**
     * Numbers of all stored messages but the given one.
     */
    private Set<Integer> getUsedCodes(Integer except) throws SQLException {
        Set<Integer> codes = new HashSet<Integer>();
        // Reads every message from the database on each call, so the set reflects what is stored,
        // not what the table shows.
        List<TextMessage> messages = sk.tallemex.pos.data.db.controller.TextMessage.getMessages();
        for (TextMessage m : messages) {
            // equals with a null except is always false, so add gets every number; stored numbers
            // 1, 2 and 5 with except 2 give {1, 5}.
            if (!m.getMessageNumber().equals(except)) {
                codes.add(m.getMessageNumber());
            }
        }
        return codes;
    }

    @Override
    protected boolean addItem() {
        final TextMessage message = new TextMessage();
        message.setPosId(ERPSingleton.getPos().getId());
        try {
            // The used numbers must be in place before the detail is shown; if they cannot be
            // read, the detail never opens.
            detail.setUsedCodes(getUsedCodes(null));
        } catch (SQLException e) {
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        detail.setMessage(message);
        showDetail(detail);
        if (detail.isSubmitted()) {
            try {
                message.save();
            } catch (SQLException e) {
                MsgUtils.error(e.getMessage(), this);
                return false;
            }
            // The row is fetched by the saved number and appended, which is why the last row is
            // selected next.
            sqlModel.insert(sk.tallemex.pos.data.db.controller.TextMessage.getQueryRow(message.getMessageNumber()));
            setRowSelected(sqlModel.getRowCount() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected boolean deleteItem(final int row) {
        // Read as Number and narrowed, so any numeric type the query returns works.
        final Integer number = ((Number) sqlModel.getValueAt(row, "message_number")).intValue();
        // Builds the label shown in the confirmation, for example "5 - text".
        final String name = number + " - " + sqlModel.getValueAt(row, "message");
        if (confirmDelete("dialog.setup.text_message_list.really_want_to_delete", name)) {
            try {
                sk.tallemex.pos.data.db.controller.TextMessage.delete(number);
            } catch (SQLException e) {
                MsgUtils.error(e.getMessage(), this);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean editItem(final int row) {
        final Integer number = ((Number) sqlModel.getValueAt(row, "message_number")).intValue();
        // A null or still-new result means there is nothing to edit, and false is returned.
        final TextMessage message = TextMessage.open(number);
        if ((message != null) && (!message.isNew())) {
            try {
                // The message's own number is left out, so keeping it is not taken as a clash.
                detail.setUsedCodes(getUsedCodes(number));
            } catch (SQLException e) {
                MsgUtils.error(e.getMessage(), this);
                return false;
            }
            detail.setMessage(message);
            showDetail(detail);
            if (detail.isSubmitted()) {
                try {
                    message.save();
                } catch (final SQLException e) {
                    MsgUtils.error(e.getMessage(), this);
                    return false;
                }
                // The number may have been changed in the detail, so the row is fetched again by
                // the saved number and replaces the old row in place.
                sqlModel.update(row, sk.tallemex.pos.data.db.controller.TextMessage.getQueryRow(message.getMessageNumber()));
                setRowSelected(row);
                return true;
            }
        }
        return false;
    }

    /**
     * The initializer runs after super(...) returns, so the inherited mainController is set by
     * then.
     */
    private TextMessageDetail detail = new TextMessageDetail(mainController.getFrame(), true);
}
