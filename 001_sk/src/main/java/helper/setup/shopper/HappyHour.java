/*
 * Describes one happy hour period: start and end times as "HH:mm" strings, a flag for each
 * weekday, an active flag, a price level and a discount, all saved through XStream. Each time
 * string is mirrored in a transient Calendar whose hour and minute the setters update, so
 * getCalendarFrom and getCalendarTo give the parsed form while only the strings reach the XML.
 * After reading, readResolve recreates any missing Calendar, reparses both strings and replaces
 * missing wrapper values with defaults. clone gives the copy its own Calendars, so changing one
 * period's times does not move the other's.
 */
package helper.setup.shopper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Calendar;

//MOJE POZNAMKY: Trieda je reprezentaciou atributov happy hour.
@XStreamAlias("HappyHour")
public class HappyHour implements Cloneable
{
    @XStreamAlias("TimeFrom")
    private String timeFrom = "00:00";
    @XStreamAlias("TimeTo")
    private String timeTo = "23:59";
    /**
     * These are wrapper types, so a tag missing from the XML arrives as null, which readResolve
     * replaces; the is-getters unbox them.
     */
    @XStreamAlias("Sunday")
    private Boolean sunday = false;
    @XStreamAlias("Monday")
    private Boolean monday = false;
    @XStreamAlias("Tuesday")
    private Boolean tuesday = false;
    @XStreamAlias("Wednesday")
    private Boolean wednesday = false;
    @XStreamAlias("Thursday")
    private Boolean thursday = false;
    @XStreamAlias("Friday")
    private Boolean friday = false;
    @XStreamAlias("Saturday")
    private Boolean saturday = false;
    @XStreamAlias("Active")
    private Boolean active = false;
    @XStreamAlias("PriceLevel")
    private Integer priceLevel = 0;
    @XStreamAlias("Discount")
    private Integer discount = 0;
    //MOJE POZNAMKY: Klasa Calendar reprezentuje konkretny cas (moment, rok dzien atd.).
    private transient Calendar calendarFrom = Calendar.getInstance();
    private transient Calendar calendarTo = Calendar.getInstance();

    /**
     * Runs the setters so the Calendars match the default strings; the field initializers alone
     * would leave both Calendars at the current time.
     */
    public HappyHour()
    {
        //MOJE POZNAMKY: Zaciatok je defaultne nastaveny na 00:00.
        setTimeFrom("00:00");
        //MOJE POZNAMKY: Koniec je defaultne nastaveny na 23:59.
        setTimeTo("23:59");
    }

    public String getTimeFrom()
    {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom)
    {
        // Input such as "8" (no minute part), "ab:cd" or null throws before either Calendar field
        // is set; the exception is printed, and neither the Calendar nor the string changes.
        try
        {
            // "08:30" gives hour 8 and minute 30. Extra parts, as in "08:30:15", are ignored.
            // Out-of-range values such as "25:70" are not rejected, and the default lenient
            // Calendar rolls them forward into the next day while the string keeps the raw text.
            String[] d = timeFrom.split(":");
            int hour = Integer.parseInt(d[0]);
            int minute = Integer.parseInt(d[1]);
            calendarFrom.set(Calendar.HOUR_OF_DAY, hour);
            calendarFrom.set(Calendar.MINUTE, minute);
            //MOJE POZNAMKY: Retazec sa ulozi az po uspesnom nastaveni calendarFrom.
            this.timeFrom = timeFrom;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String getTimeTo()
    {
        return timeTo;
    }

    public void setTimeTo(String timeTo)
    {
        // Same parsing and failure rules as setTimeFrom, applied to calendarTo and timeTo.
        try
        {
            String[] d = timeTo.split(":");
            int hour = Integer.parseInt(d[0]);
            int minute = Integer.parseInt(d[1]);
            calendarTo.set(Calendar.HOUR_OF_DAY, hour);
            calendarTo.set(Calendar.MINUTE, minute);
            //MOJE POZNAMKY: Retazec sa ulozi az po uspesnom nastaveni calendarTo.
            this.timeTo = timeTo;
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isSunday()
    {
        return sunday;
    }

    public void setSunday(boolean sunday)
    {
        this.sunday = sunday;
    }

    public boolean isMonday()
    {
        return monday;
    }

    public void setMonday(boolean monday)
    {
        this.monday = monday;
    }

    public boolean isTuesday()
    {
        return tuesday;
    }

    public void setTuesday(boolean tuesday)
    {
        this.tuesday = tuesday;
    }

    public boolean isWednesday()
    {
        return wednesday;
    }

    public void setWednesday(boolean wednesday)
    {
        this.wednesday = wednesday;
    }

    public boolean isThursday()
    {
        return thursday;
    }

    public void setThursday(boolean thursday)
    {
        this.thursday = thursday;
    }

    public boolean isFriday()
    {
        return friday;
    }

    public void setFriday(boolean friday)
    {
        this.friday = friday;
    }

    public boolean isSaturday()
    {
        return saturday;
    }

    public void setSaturday(boolean saturday)
    {
        this.saturday = saturday;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public Integer getPriceLevel()
    {
        return priceLevel;
    }

    public void setPriceLevel(Integer priceLevel)
    {
        this.priceLevel = priceLevel;
    }

    //MOJE POZNAMKY: Vracia timeFrom particular happy hour objektu.
    public Calendar getCalendarFrom()
    {
        // The live Calendar is returned, not a copy, so a caller that changes it alters this
        // period's start.
        return calendarFrom;
    }

    //MOJE POZNAMKY: Vracia timeTo particular happy hour objektu.
    public Calendar getCalendarTo()
    {
        return calendarTo;
    }

    public int getDiscount()
    {
        return discount;
    }

    public void setDiscount(int discount)
    {
        this.discount = discount;
    }
    
    protected Object readResolve()
    {
        //MOJE POZNAMKY: Reinicializacia defaultnych premennych v pripade, ze je daný atribút null.
        if (calendarTo == null)
        {
            // The transient Calendars are not read from the XML, so they can be null here, and
            // they must exist before the setters below write to them.
            calendarTo = Calendar.getInstance();
        }
        if (calendarFrom == null)
        {
            calendarFrom = Calendar.getInstance();
        }

        // Reparsing brings the Calendar in line with the loaded string. A null string makes
        // setTimeTo throw and only log, so timeTo stays null and the check below supplies 23:59. A
        // string that does not parse, such as "x", is kept, and the Calendar keeps its creation
        // time.
        setTimeTo(timeTo);
        if (timeTo == null)
        {
            setTimeTo("23:59");
        }
        // The start follows the same order: parse first, then fall back to 00:00 only if the
        // string is still null.
        setTimeFrom(timeFrom);
        if (timeFrom == null)
        {
            setTimeFrom("00:00");
        }
        if (active == null)
        {
            active = false;
        }
        if (sunday == null)
        {
            sunday = false;
        }
        if (monday == null)
        {
            monday = false;
        }
        if (tuesday == null)
        {
            tuesday = false;
        }
        if (wednesday == null)
        {
            wednesday = false;
        }
        if (thursday == null)
        {
            thursday = false;
        }
        if (friday == null)
        {
            friday = false;
        }
        if (saturday == null)
        {
            saturday = false;
        }
        if (priceLevel == null)
        {
            priceLevel = 0;
        }
        if (discount == null)
        {
            discount = 0;
        }
        return this;
    }

    @Override
    public HappyHour clone()
    {
        try
        {
            //MOJE POZNAMKY: Vysklaji noy objekt happy hour.
            HappyHour obj = (HappyHour)super.clone();
            //MOJE POZNAMKY: Nastavim novemu objektu happy hour jeho atributy aktualneho.
            obj.active = this.active;
            obj.discount = this.discount;
            obj.friday = this.friday;
            obj.monday = this.monday;
            obj.priceLevel = this.priceLevel;
            obj.saturday = this.saturday;
            obj.sunday = this.sunday;
            obj.thursday = this.thursday;
            obj.tuesday = this.tuesday;
            obj.wednesday = this.wednesday;
            //MOJE POZNAMKY: Kopia dostane vlastne kalendare, aby nezdielala tie povodne.
            obj.calendarFrom = Calendar.getInstance();
            obj.calendarTo = Calendar.getInstance();
            // The setters give the new Calendars this object's hour and minute; their date part is
            // the moment of cloning, not the original's.
            obj.setTimeFrom(this.timeFrom);
            obj.setTimeTo(this.timeTo);
            return obj;
        } catch (CloneNotSupportedException ex)
        {
            // Object.clone throws this only for classes that do not implement Cloneable, and this
            // class does, so the null return is not taken.
            return null;
        }

    }
}
