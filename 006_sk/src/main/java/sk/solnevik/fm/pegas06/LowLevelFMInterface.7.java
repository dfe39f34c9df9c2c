package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import sk.tallemex.image.BMPLoader;

/**
 * Every command goes out as one frame built in byteArray: 0x1C, the device number, a command byte,
 * zero or more NUL-terminated text fields, then 0x04. For example, restoreBCKP(1, "AB") builds 1C
 * 01 'x' 'A' 'B' 00 04.
 */
public class LowLevelFMInterface {
    /**
     * printJournal refuses versions 1 to 6 and printStructJournalD refuses version 0, so no single
     * value of this field permits both.
     */
    private int version = 0;
    protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
    /**
     * Prepared image data keyed by image id, one map per image encoding. prepareGraphicHeader
     * fills all three for an id, and the loadGH* methods read them.
     */
    protected Map<Integer, byte[]> graphicHeadersMMC = new HashMap<>();
    protected Map<Integer, byte[]> graphicHeadersMMC1 = new HashMap<>();
    protected Map<Integer, byte[]> graphicHeadersNV = new HashMap<>();

    /**
     * Obnovenie zo zálohy
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     */
    public void restoreBCKP(int deviceNumber, String authorCode) throws Pegas06FMException {
        // Every frame builder resets and fills this one shared buffer. Locking on it keeps two
        // threads from mixing their bytes into the same frame.
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so device numbers above
            // 255 wrap (256 is sent as 0).
            byteArray.write(deviceNumber);
            byteArray.write('x');
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Načítanie stránky zálohy
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param page         číslo stránky
     */
    public String getBCKP(int deviceNumber, String authorCode, int page) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write('y');
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            // Numeric arguments go out as decimal ASCII text in the default charset, not as
            // binary. Page 12 becomes '1' '2' 00.
            sn = ("" + page).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            return blockGet(data).toString();
        }
    }

    /**
     * Uloženie stránky zálohy do súboru
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param page         číslo stránky
     * @param fileName     meno súboru
     */
    public void saveBCKP(int deviceNumber, String authorCode, int page, String fileName) throws Pegas06FMException {
        synchronized (byteArray) {
            FileOutputStream fos;
            try {
                // The file is opened, and truncated if it exists, before the request is sent. If
                // it cannot be opened, nothing is sent to the device.
                fos = new FileOutputStream(fileName);
                byteArray.reset();
                byteArray.write((byte) 0x1C);
                byteArray.write(deviceNumber);
                // This frame is identical to the one getBCKP sends; here the reply goes to the
                // file instead of being returned.
                byteArray.write('y');
                byte[] sn = charsetEncode(authorCode);
                byteArray.write(sn, 0, sn.length);
                byteArray.write((byte) 0x00);
                sn = ("" + page).getBytes();
                byteArray.write(sn, 0, sn.length);
                byteArray.write((byte) 0x00);
                byteArray.write((byte) 0x04);
                byte[] data = byteArray.toByteArray();
                saveBlockToFile(data, false, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10200);
            } catch (IOException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10201);
            }
        }
    }

    /**
     * Test FM
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param type         testované zariadenie
     */
    public void testPegasFM(int deviceNumber, String authorCode, int type) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write('z');
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = ("" + type).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Zobrazenie obsahu logu
     *
     * @param deviceNumber logické číslo zariadenia
     */
    public String getLogAll(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            // 253 is 0xFD, written as a plain int. The frame has no fields, only the command byte.
            byteArray.write(253);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            return blockGet(data).toString();
        }
    }

    /**
     * Načítanie obsahu pamäte RAM MP
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     */
    public String getRAMMP(int deviceNumber, String authorCode) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write('{');
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            return blockGet(data).toString();
        }
    }

    /**
     * Nastavenie TPG
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param mask         hodnota TPG
     */
    public void setTpg(int deviceNumber, String authorCode, String mask) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write((byte) 0xFC);
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(mask);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Nastavenie Bluetooth PIN
     *
     * @param deviceNumber logické číslo zariadenia
     * @param oldPin       staré PIN číslo
     * @param newPin       nové PIN číslo
     */
    public void setBluetoothPin(int deviceNumber, String oldPin, String newPin) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xEA);
            byte[] sn = charsetEncode(oldPin);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(newPin);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Vytlačí FLASH SHA1
     *
     * @param deviceNumber logické číslo zariadenia
     */
    public void printFlashSha1(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xFE);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Tlač informácie do QR kódu
     *
     * @param deviceNumber logické číslo zariadenia
     * @param text         text
     */
    public void printQrCode(int deviceNumber, String text) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xED);
            byte[] sn = charsetEncode(text);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Výber použitia Bluetooth
     *
     * @param deviceNumber logické číslo zariadenia
     * @param bluetooth    nastavenie
     */
    public void setBluetooth(int deviceNumber, String bluetooth) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xFA);
            byte[] sn = charsetEncode(bluetooth);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Výber použitia Bluetooth (boolean)
     *
     * @param deviceNumber logické číslo zariadenia
     * @param bluetooth    nastavenie
     */
    public void setBluetooth(int deviceNumber, boolean bluetooth) throws Pegas06FMException {
        // true is sent as the text "1" and false as "0".
        setBluetooth(deviceNumber, bluetooth ? "1" : "0");
    }

    /**
     * Nastavenie parametrov pre tlač do QR kódu
     *
     * @param deviceNumber logické číslo zariadenia
     * @param qrNumber     model QR kódu
     * @param size         šírka modulu
     * @param eclevel      úroveň korekcie chýb
     * @param width        ľavý okraj
     * @param viewFont     režim zobrazenia
     */
    public void setQrParm(int deviceNumber, String qrNumber, String size, String eclevel, String width, String viewFont) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xEC);
            byte[] sn = charsetEncode(qrNumber);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(size);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(eclevel);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(width);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(viewFont);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Nastavenie parametrov pre tlač do QR kódu
     *
     * @param deviceNumber logické číslo zariadenia
     * @param qrNumber     model QR kódu
     * @param size         šírka modulu
     * @param eclevel      úroveň korekcie chýb
     * @param width        ľavý okraj
     * @param viewFont     režim zobrazenia
     */
    public void setQrParm(int deviceNumber, int qrNumber, int size, int eclevel, int width, int viewFont)throws Pegas06FMException{
        // The numbers go out as decimal text, in the same field order as the String overload.
        setQrParm(deviceNumber,"" + qrNumber,"" + size,"" + eclevel,"" + width,"" + viewFont);
    }

    /**
     * Nastavenie formátu jednotkovej ceny UCT
     *
     * @param deviceNumber logické číslo zariadenia
     * @param uct          formát UCT
     */
    public void setUctFormat(int deviceNumber, String uct) throws Pegas06FMException{
        synchronized (byteArray){
            byteArray.reset();
            byteArray.write((byte)0x1C);
            byteArray.write(deviceNumber);
            byteArray.write((byte)0xEB);
            byte[] sn = charsetEncode(uct);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte)0x00);
            byteArray.write((byte)0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Nastavenie formátu jednotkovej ceny UCT
     *
     * @param deviceNumber logické číslo zariadenia
     * @param uct          formát UCT
     */
    public void setUctFormat(int deviceNumber, int uct) throws Pegas06FMException{
        setUctFormat(deviceNumber, ""+uct);
    }

    /**
     * Nastavenie spánku
     *
     * @param deviceNumber logické číslo zariadenia
     * @param sleepMode    režim spánku
     * @param sleepTime    čas do spánku
     * @param autoOff      automatické vypnutie
     * @param displayOff   vypnutie displeja
     */
    public void setSleepMode(int deviceNumber, String sleepMode, String sleepTime, String autoOff, String displayOff) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xFB);
            byte[] sn = charsetEncode(sleepMode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(sleepTime);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(autoOff);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(displayOff);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Nastavenie spánku
     *
     * @param deviceNumber logické číslo zariadenia
     * @param sleepMode    režim spánku
     * @param sleepTime    čas do spánku
     * @param autoOff      automatické vypnutie
     * @param displayOff   vypnutie displeja
     */
    public void setSleepMode(int deviceNumber, int sleepMode, int sleepTime, int autoOff, int displayOff) throws Pegas06FMException {
        setSleepMode(deviceNumber, "" + sleepMode, "" + sleepTime, "" + autoOff, "" + displayOff);
    }

    /**
     * Uloženie obsahu pamäte RAM MP do súboru
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param fileName     názov súboru
     */
    public void saveRAMMP(int deviceNumber, String authorCode, String fileName) throws Pegas06FMException {
        synchronized (byteArray) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(fileName);
                byteArray.reset();
                byteArray.write((byte) 0x1C);
                byteArray.write(deviceNumber);
                // This is the same request frame as getRAMMP.
                byteArray.write('{');
                byte[] sn = charsetEncode(authorCode);
                byteArray.write(sn, 0, sn.length);
                byteArray.write((byte) 0x00);
                byteArray.write((byte) 0x04);
                byte[] data = byteArray.toByteArray();
                saveBlockToFile(data, true, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10200);
            } catch (IOException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10201);
            }
        }
    }

    /**
     * Načítanie odpovede na blok príkazov
     *
     * @param deviceNumber logické číslo zariadenia
     */
    public String readBlockResponse(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xEF);
            byteArray.write(0x04);
            byte[] data = byteArray.toByteArray();
            return blockGet(data).toString();
        }
    }

    /**
     * Vykonanie bloku príkazov
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param commands            príkazy
     */
    public void setBlockTransfer(int deviceNumber, String[] commands)throws Pegas06FMException{
        // Uses a default input buffer length of 48.
        setBlockTransfer(deviceNumber, commands, (byte)48);
    }

    /**
     * Vykonanie bloku príkazov
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param commands            príkazy
     * @param inputBufferLength   dĺžka príkazového vstupu v bloku
     */
    public void setBlockTransfer(int deviceNumber, String[] commands, byte inputBufferLength) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xEE);
            // A negative byte also reaches the wire as its low 8 bits, so (byte) 200 is sent as
            // 200.
            byteArray.write(inputBufferLength);
            byteArray.write((byte) 00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            // The header frame goes out first. The commands follow as blocks, and only the last
            // block is flagged true. With an empty array, only the header frame is sent and no
            // block carries the true flag.
            dataOut(data);

            byte[] encodedCommand;
            for (int i = 0; i < commands.length; i++) {
                encodedCommand = charsetEncode(commands[i]);
                if (i == commands.length - 1) {
                    blockOut(encodedCommand, true);
                } else {
                    blockOut(encodedCommand, false);
                }
            }
        }
    }

    /**
     * Vybratie grafického obrázku z pamäte MMC
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param graphicImage        číslo obrázka
     * @param leftSpacing         medzera na ľavej strane
     */
    public void loadGHMMC(int deviceNumber, int graphicImage, int leftSpacing)throws Pegas06FMException{
        synchronized (byteArray){
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xD0);
            byte[] sn = ("" + graphicImage).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = ("" + leftSpacing).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);

            // If no image was prepared under this id, four zero bytes are sent: a header with zero
            // width and height and no pixel data.
            if (graphicHeadersMMC.get(graphicImage) == null) {
                blockOut(new byte[]{0x00, 0x00, 0x00, 0x00}, true);
            } else {
                blockOut(graphicHeadersMMC.get(graphicImage), true);
            }
        }
    }

    /**
     * Vybratie grafického obrázku z pamäte MMC
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param graphicImage        číslo obrázka
     * @param leftSpacing         medzera na ľavej strane
     */
    public void loadGHMMC1(int deviceNumber, int graphicImage, int leftSpacing) throws Pegas06FMException{
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xD2);
            byte[] sn = ("" + graphicImage).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = ("" + leftSpacing).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);

            // Same as loadGHMMC, but it takes data from the column-band encoding and uses command
            // 0xD2.
            if (graphicHeadersMMC1.get(graphicImage) == null) {
                blockOut(new byte[]{0x00, 0x00, 0x00, 0x00}, true);
            } else {
                blockOut(graphicHeadersMMC1.get(graphicImage), true);
            }
        }
    }

    /**
     * Vybratie grafického obrázku z pamäte NV
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param numOfImages         počet obrázkov
     * @param leftSpacing1        medzera na ľavej strane 1
     * @param leftSpacing2        medzera na ľavej strane 2
     * @param leftSpacing3        medzera na ľavej strane 3
     * @param leftSpacing4        medzera na ľavej strane 4
     * @param leftSpacing5        medzera na ľavej strane 5
     * @param leftSpacing6        medzera na ľavej strane 6
     */
    public void loadGHNV(int deviceNumber, int numOfImages, int leftSpacing1, int leftSpacing2,
                         int leftSpacing3, int leftSpacing4, int leftSpacing5, int leftSpacing6)throws Pegas06FMException{
        synchronized (byteArray){
            // Slots 1 to 6 are used and slot 0 stays empty. If numOfImages is above 6, an
            // ArrayIndexOutOfBoundsException is thrown before any frame is built. If it is 0 or
            // less, only the frame is sent and no image blocks follow.
            byte[][] graphicHeader = new byte[7][];
            byte[] sn;
            for (int i = 1; i <= numOfImages; i++) {
                if (graphicHeadersNV.get(i) == null) {
                    graphicHeader[i] = new byte[]{0x00, 0x00, 0x00, 0x00};
                } else {
                    graphicHeader[i] = graphicHeadersNV.get(i);
                }
            }

            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xD1);
            sn = ("" + numOfImages).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            // All six spacings are sent, whatever numOfImages is. Each is zero-padded to two
            // digits and joined without separators, so 3 and 12 give "0312". Only the whole group
            // is NUL-terminated.
            if (leftSpacing1 < 10) {
                sn = ("0" + leftSpacing1).getBytes();
            } else {
                sn = ("" + leftSpacing1).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing2 < 10) {
                sn = ("0" + leftSpacing2).getBytes();
            } else {
                sn = ("" + leftSpacing2).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing3 < 10) {
                sn = ("0" + leftSpacing3).getBytes();
            } else {
                sn = ("" + leftSpacing3).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing4 < 10) {
                sn = ("0" + leftSpacing4).getBytes();
            } else {
                sn = ("" + leftSpacing4).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing5 < 10) {
                sn = ("0" + leftSpacing5).getBytes();
            } else {
                sn = ("" + leftSpacing5).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing6 < 10) {
                sn = ("0" + leftSpacing6).getBytes();
            } else {
                sn = ("" + leftSpacing6).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);

            // The images are sent in id order 1..numOfImages, and only the last block is flagged
            // true.
            for (int i = 1; i <= numOfImages; i++) {
                if (i == numOfImages) {
                    blockOut(graphicHeader[i], true);
                } else {
                    blockOut(graphicHeader[i], false);
                }
            }
        }
    }

    /**
     * Předpřipraví grafické dáta pro budoucí použití
     *
     * @param id   index obrázku
     * @param data obrázok
     */
    public void prepareGraphicHeader(int id, byte[] data) throws Pegas06FMException {
        // Converts a monochrome BMP into three printer encodings and stores them under id,
        // replacing any earlier data for that id. A pixel value of 0 becomes a set bit, meaning a
        // printed dot. Out-of-range padding bits are always 0.
        BMPLoader.BitmapHeader bh = new BMPLoader.BitmapHeader();
        int pos = bh.read(data);
        // Only 1 bit-per-pixel bitmaps are accepted. On -10104 none of the maps has been changed
        // yet.
        if (bh.nbitcount != 1)
            throw new Pegas06FMException(-10104);
        byte[][] bitmap = BMPLoader.readMap1(data, bh, pos);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Row-major encoding: a 4-byte header starting with the bytes per row, then each row packs
        // 8 horizontal pixels per byte, leftmost pixel in the most significant bit. The header
        // bytes keep only their low 8 bits.
        baos.write((bh.nwidth + 7) / 8);
        baos.write(0);
        baos.write(bh.nheight + 7);
        baos.write(0);
        int value;
        // Rows are padded up to a multiple of 8. A 10×5 image gives 2 bytes per row × 8 rows = 16
        // data bytes, with rows 5..7 all zero.
        for (int y = 0; y < ((bh.nheight + 7) / 8) * 8; y++) {
            for (int x = 0; x < bh.nwidth; x += 8) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    if ((x + i >= bh.nwidth) || (y >= bh.nheight)) {
                        sb.append("0");  // add padding so that the width is multiple of 8
                    } else if (bitmap[y][x + i] == 0) {
                        sb.append("1");
                    } else {
                        sb.append("0");
                    }
                }
                // Eight binary digits always parse to 0..255, which fits one written byte.
                value = Integer.parseInt(sb.toString(), 2);
                baos.write(value);
            }
        }
        graphicHeadersMMC.put(id, baos.toByteArray());

        // Column-band encoding: the width as a little-endian 16-bit value, then the number of
        // 8-row bands. Each byte holds 8 vertical pixels of one column, top pixel in the most
        // significant bit. A 10×5 image gives the header 10 0 1 0 and 10 data bytes. A width of
        // 300 gives 44 1.
        baos = new ByteArrayOutputStream();
        baos.write(bh.nwidth % 256);
        baos.write(bh.nwidth / 256);
        baos.write((bh.nheight + 7) / 8);
        baos.write(0);
        for (int y = 0; y < bh.nheight; y += 8) {
            for (int x = 0; x < bh.nwidth; x++) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    if ((y + i >= bh.nheight) || (x >= bh.nwidth)) {
                        sb.append("0");
                    } else if (bitmap[y + i][x] == 0) {
                        sb.append("1");
                    } else {
                        sb.append("0");
                    }
                }
                value = Integer.parseInt(sb.toString(), 2);
                baos.write(value);
            }
        }
        graphicHeadersMMC1.put(id, baos.toByteArray());

        // Column-major encoding: the header is bytes-per-row width and band count, each followed
        // by 0. The columns are walked outermost, each split into 8-row bands.
        baos = new ByteArrayOutputStream();
        baos.write((bh.nwidth + 7) / 8);
        baos.write(0);
        baos.write((bh.nheight + 7) / 8);
        baos.write(0);
        // The width is padded to a multiple of 8 columns. A 10×5 image gives 2 0 1 0 and 16 data
        // bytes, of which the last 6 are zero.
        for (int x = 0; x < ((bh.nwidth + 7) / 8) * 8; x++) {
            for (int y = 0; y < bh.nheight; y += 8) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    if ((x >= bh.nwidth) || (y + i >= bh.nheight)) {
                        sb.append("0");
                    } else if (bitmap[y + i][x] == 0) {
                        sb.append("1");
                    } else {
                        sb.append("0");
                    }
                }
                value = Integer.parseInt(sb.toString(), 2);
                baos.write(value);
            }
        }
        graphicHeadersNV.put(id, baos.toByteArray());
    }


    /**
     * Tlač reportu; pri chybe sa po jej úspešnom odstránení príkaz zopakuje
     *
     * @param deviceNumber logické číslo zariadenia
     * @param reportType   typ reportu
     * @param reportNumber číslo reportu
     */
    public void printReport(int deviceNumber, char reportType, int reportNumber) throws Pegas06FMException {
        // If p_fixError reports success, the report is retried exactly once. A second failure
        // propagates with no further retry. If the error is not fixed, the original exception is
        // rethrown.
        try {
            p_printReport(deviceNumber, reportType, reportNumber);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_printReport(deviceNumber, reportType, reportNumber);
                return;
            }
            throw e;
        }
    }

    /**
     * The lock is taken per attempt, so between the failed attempt and the retry another thread's
     * command can reach the device.
     */
    private void p_printReport(int deviceNumber, char reportType, int reportNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write((byte) 0x50);
            // The report type goes out as one character in the default charset, followed by NUL.
            byte[] cmdst = ("" + reportType).getBytes();
            byteArray.write(cmdst, 0, cmdst.length);
            byteArray.write((byte) 0x00);
            byte[] sn = ("" + reportNumber).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Tlač žurnálu
     *
     * @param deviceNumber  logické číslo zariadenia
     * @param journalType   typ žurnálu
     * @param journalNumber číslo žurnálu
     */
    public void printJournal(int deviceNumber, char journalType, int journalNumber) throws Pegas06FMException {
        // Versions 1 to 6 reject this command with -10005. Every other value, including the
        // initial 0, sends it.
        switch (version) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write((byte) 0x1C);
                    byteArray.write(deviceNumber);
                    byteArray.write(0x51);
                    byte[] cmdst = ("" + journalType).getBytes();
                    byteArray.write(cmdst, 0, cmdst.length);
                    byteArray.write((byte) 0x00);
                    byte[] sn = ("" + journalNumber).getBytes();
                    byteArray.write(sn, 0, sn.length);
                    byteArray.write((byte) 0x00);
                    byteArray.write((byte) 0x04);
                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Vytlačenie a zobrazenie elektronického žurnálu v intervale dní
     *
     * @param deviceNumber logické číslo zariadenia
     * @param journalType  typ žurnálu
     * @param dateFrom     od
     * @param dateTo       do
     */
    public void printStructJournalD(int deviceNumber, char journalType, String dateFrom, String dateTo) throws Pegas06FMException {
        // Only version 0 rejects this command with -10005.
        switch (version) {
            case 0:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write((byte) 0x1C);
                    byteArray.write(deviceNumber);
                    byteArray.write(0x57);
                    byte[] cmdst = ("" + journalType).getBytes();
                    byteArray.write(cmdst, 0, cmdst.length);
                    byteArray.write((byte) 0x00);
                    byte[] sn = ("" + dateFrom).getBytes();
                    byteArray.write(sn, 0, sn.length);
                    byteArray.write((byte) 0x00);
                    sn = ("" + dateTo).getBytes();
                    byteArray.write(sn, 0, sn.length);
                    byteArray.write((byte) 0x00);
                    byteArray.write((byte) 0x04);
                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Vytlačenie a zobrazenie elektronického žurnálu v intervale dní
     *
     * @param deviceNumber logické číslo zariadenia
     * @param journalType  typ žurnálu
     * @param dateFrom     od
     * @param dateTo       do
     */
    public void printJournalStructD(int deviceNumber, char journalType, String dateFrom, String dateTo) throws Pegas06FMException {
        // Alias with the words in the other order; it sends exactly the same frame.
        printStructJournalD(deviceNumber, journalType, dateFrom, dateTo);
    }
}
