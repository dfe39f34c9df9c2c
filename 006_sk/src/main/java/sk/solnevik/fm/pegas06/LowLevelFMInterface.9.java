package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import sk.solnevik.fm.communication.serial.CommunicationDriver;
import sk.solnevik.fm.communication.serial.SerialCommunicationMirror;
import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.holder.FMSignalEvent;
import sk.solnevik.fm.holder.FMStateEvent;
import sk.solnevik.fm.pegas06.logger.Logger;

public class LowLevelFMInterface {
      protected static Logger logger;
    // Version of FM protocol
    private int version = 0;        // 0 = Undefined; 1..6 = Version

    // Serial port communication driver
    protected CommunicationDriver serial;
    // ByteArray for building data send buffer
      protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
    /**
     * Must be set before charsetEncode or charsetDecode is called.
     */
    protected Charset charset = null;
    /**
     * Connected lowLevelCommunicationListeners.
     */
    protected List<LowLevelCommunicationListener> lowLevelCommunicationListeners = new ArrayList<>();
    /**
     * Connected fmListeners.
     */
    protected List<FMStateListener> fmStateListeners = new ArrayList<>();

    /**
     * Error emulation used while receiving rows: how many rejections per row, which row level to
     * reject, and the byte sent instead of ACK. A level of -1 turns it off.
     */
    private short emulateErrorAnswerCounter = 3;
    private long emulateErrorAnswerAtBlockLevel = -1;
    private byte emulateErrorAnswerByte = 0x15;

    private boolean fmSignal = false;
    private int fmState = 0;

    /**
     * Number of times blockGet may reopen the port and repeat a failed request. 0 means no repeat.
     */
    private short maxReinitPortCounter = 0;

    private boolean fixError = false;
    private String fixErrorPassword = "";

    /**
     * Saves Zjednoduseny paragon from Fiscal Machine into file.
     *
     * @param deviceNumber   FM printer ID number
     * @param paragonSn      Number of paragon
     * @param filename       Name of file of new created journal file
     * @throws Pegas06FMException Error occurred
     */
    public void saveStructJournalSN(int deviceNumber, String paragonSn, String filename) throws Pegas06FMException {
        switch (version) {
        case 0:
            // Version number uknawn ... Initialization necessary
            throw new Pegas06FMException(-10005);
        default:
            // Holding the buffer lock also keeps the whole exchange on the serial line to one
            // caller at a time.
            synchronized (byteArray) {
                try {
                    // Create file
                    FileOutputStream fos = new FileOutputStream(filename);
                    // Send command to FM
                    byteArray.reset();
                    byteArray.write(0x1c);
                    // write(int) keeps only the low 8 bits, so device 257 is sent as 0x01.
                    byteArray.write(deviceNumber);
                    byteArray.write(0x99);
                    // Encoded with the platform default charset, not charset, and terminated by
                    // 0x00. A null number is sent as the text "null".
                    byte[] bytes = ("" + paragonSn).getBytes();
                    byteArray.write(bytes, 0, bytes.length);
                    byteArray.write(0x00);
                    byteArray.write(0x04);
                    // Get data
                    byte[] data = byteArray.toByteArray();
                    // True decodes with charset and writes the text back in the platform default
                    // encoding.
                    saveBlockToFile(data, true, fos);
                    // Close file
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
    }

    /**
     * Saves Zjednoduseny paragon from Fiscal Machine into file.
     *
     * @param deviceNumber        FM printer ID number
     * @param paragonSn           Number of paragon
     * @param filename            Name of file of new created journal file
     * @throws Pegas06FMException Error occurred
     */
    public void saveJournalStructU(int deviceNumber, String paragonSn, String filename) throws Pegas06FMException {
        saveStructJournalSN(deviceNumber, paragonSn, filename);
    }

    /**
     * Get all daily reports from all blocked fiscal months by Fiscal Machine and
     * saves it into file.
     *
     * @param deviceNumber FM printer ID number
     * @param journalFile  Name of file with journal
     * @throws Pegas06FMException Error occurred
     */
    public void getIntervalFDAll(int deviceNumber, String journalFile) throws Pegas06FMException {
        // Unlike saveStructJournalSN, there is no version check here, and the raw bytes are saved
        // unchanged.
        synchronized (byteArray) {
            try {
                // Create file
                FileOutputStream fos = new FileOutputStream(journalFile);
                // Send command to FM
                byteArray.reset();
                byteArray.write(0x1c);
                byteArray.write(deviceNumber);
                byteArray.write(0x54);
                byteArray.write(0x04);
                // Get data
                byte[] data = byteArray.toByteArray();
                saveBlockToFile(data, false, fos);
                // Close file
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
     * Returns the decoded reply text. It is empty when a version outside 4 to 6 answers EOT.
     */
    public String getLastParagon(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            // Receive number of next paragon from Fiscal Machine
            byteArray.reset();
            byteArray.write(0x1c);
            byteArray.write(deviceNumber);
            byteArray.write(0x93);
            byteArray.write(0x04);
            // Get data
            byte[] data = byteArray.toByteArray();
            // Get response from FM
            return blockGet(data).toString();
        }
    }

    /**
     * The bytes go out as one frame followed only by their XOR check, so the caller supplies all
     * framing.
     */
    public void sendUnspecifiedData(byte[] data) throws Pegas06FMException {
        synchronized (byteArray) {
            dataOut(data);
        }
    }

    /**
     * Returns true or throws. The reply text is not examined.
     */
    public boolean testDevice(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            // Send command to FM
            byteArray.reset();
            byteArray.write(0x1c);
            byteArray.write(deviceNumber);
            byteArray.write(0x92);
            byte[] bytes = charsetEncode("E51");
            byteArray.write(bytes, 0, bytes.length);
            byteArray.write(0x00);
            byteArray.write(0x04);
            // Get data
            byte[] data = byteArray.toByteArray();
            // Get response from FM
            blockGet(data);
        }
        return true;
    }

    public void addFMStateListener(FMStateListener listener) {
        fmStateListeners.add(listener);
    }

    public void removeFMStateListener(FMStateListener listener) {
        fmStateListeners.remove(listener);
    }

    public void removeAllFMStateListeners() {
        fmStateListeners.clear();
    }

    public boolean getFMSignal() {
        return fmSignal;
    }

    public int getFMState() {
        return fmState;
    }

    /**
     * Listeners hear only real changes. One event object is built for the first listener and
     * shared by all.
     */
    public void invokeFmStateListener(int state) {
        if (fmState != state) {
            fmState = state;
            synchronized (fmStateListeners) {
                FMStateEvent event = null;
                for (FMStateListener listener : fmStateListeners) {
                    if (event == null)
                        event = new FMStateEvent(this, state);
                    listener.fmState(event);
                }
            }
        }
    }

    /**
     * Same rule as for the state: only changes are reported, and one event is shared.
     */
    public void invokeFMSignalListener(boolean signal) {
        if (fmSignal != signal) {
            fmSignal = signal;
            synchronized (fmStateListeners) {
                FMSignalEvent event = null;
                for (FMStateListener listener : fmStateListeners) {
                    if (event == null)
                        event = new FMSignalEvent(this, signal);
                    listener.fmSignal(event);
                }
            }
        }
    }

    /**
     * The block check is a plain XOR of every byte. For 0x1c, 0x01, 0x93, 0x04 it runs 0x1d, then
     * 0x8e, then 0x8a. An empty array gives 0x00.
     */
    protected byte generCRC(byte[] data) {
        byte xorByte = 0x00;
        for (int i = 0; i < data.length; i++) {
            xorByte = (byte) (xorByte ^ data[i]);
        }
        return xorByte;
    }

    /**
     * XOR of start byte, length, payload and end byte, matching the frame the device sends. All
     * four parts must be included for the check to match.
     */
    private byte generCRC(byte byte1, byte byte2, byte[] bytes, byte lastByte) {
        byte xorByte = 0;

        xorByte = generBCC(xorByte, byte1);
        xorByte = generBCC(xorByte, byte2);
        xorByte = generBCC(xorByte, bytes);
        xorByte = generBCC(xorByte, lastByte);

        return xorByte;
    }

    protected byte generBCC(byte bcc, byte data) {
        return (byte) (bcc ^ data);
    }

    protected byte generBCC(byte bcc, byte[] data) {
        byte xorByte = bcc;
        for (int i = 0; i < data.length; i++) {
            xorByte = generBCC(xorByte, data[i]);
        }
        return xorByte;
    }

    protected void dataOut(byte[] data) throws Pegas06FMException {
        // Notify listeneres before write next block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockWrited();
        }

        // Create checksum
        byte error = 0;
        byte crc = generCRC(data);

        try {
            // Entry loop trial sends
            for (short tryCounter = 0; tryCounter < 3; tryCounter++) {
                // Clears InputBuffer
                serial.clearInputBuffer();
                // Sends packet data to FM
                serial.send(data, this);
                // Sends CRC to FM
                serial.send(crc, this);
                // Reads FM response
                byte answer = serial.read(this);
                // Catch acknowledge from FM
                if (answer == 0x06) {
                    return;
                }
                // FM terminated the transmission
                if (answer == 0x04) {
                    throw new Pegas06FMException(4);
                }
                // FM reports an error code ... try to send again
                error = serial.read(this);
                logger.debug("Answer: " + answer + "  Error: " + error);
            }
        } catch (Pegas06FMException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }

        // Throw error
        throw new Pegas06FMException(error);
    }

    /**
     * Posle v bloku komukulvek text
     *
     * @param data       text ktory ma byt zaslany
     * @param endOfText  informacia o tom ci je this zoznamu posledna
     * @throws Pegas06FMException Nasta chyba
     */
    protected void blockOut(byte[] data, boolean endOfText) throws Pegas06FMException {
        // Notify listeneres before write first block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockWrited();
        }

        // Pre vypis podrobnych chybovych stavov zo zariadenia

        byte error = 0;

        // ByteArray for building data send buffer
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

        try {
            int startPos = 0, endPos = 0;
            while (startPos < data.length) {
                // Chunks hold at most 256 bytes because the length byte cannot express more. 600
                // bytes go out as 256, 256 and 88, with length bytes 255, 255 and 87. Empty data
                // sends nothing at all.
                endPos = startPos + 256;
                if (data.length < endPos)
                    endPos = data.length;
                int length = endPos - startPos;

                dataStream.reset();
                dataStream.write(0x3a);
                // The length byte is one less than the payload size, matching the reader. A full
                // 256-byte chunk sends 0xFF and a 1-byte chunk sends 0x00.
                dataStream.write(length - 1);
                for (int i = 0; i < length; i++) {
                    dataStream.write(data[startPos + i]);
                }
                // Only the last chunk of a final text gets ETX. Every other chunk, and every chunk
                // when endOfText is false, ends with ETB so the device expects more.
                if (endOfText && (endPos == data.length)) {
                    dataStream.write(0x03); // ETX end of text
                } else {
                    dataStream.write(0x17); // ETB end of block
                }

                byte[] sentenceData = dataStream.toByteArray();

                // Create checksum
                byte crc = generCRC(sentenceData);

                short tryCounter;

                // Entry loop trial sends
                for (tryCounter = 0; tryCounter < 3; tryCounter++) {
                    // Clears InputBuffer
                    serial.clearInputBuffer();
                    // Sends packet data to FM
                    serial.send(sentenceData, this);
                    // Sends CRC to FM
                    serial.send(crc, this);
                    // Reads FM response
                    byte odpoved = serial.read(this);

                    // Catch acknowledge from FM
                    if (odpoved == 0x06) {
                        break;
                    }
                    // Catch end of text from FM
                    if (odpoved == 0x03) {
                        return;
                    }
                    // Catch abort from FM in any place (End Of Transmission)
                    if (odpoved == 0x04) {
                        return;
                    }
                    // FM reports an error code ... try to send again
                    error = serial.read(this);
                }
                // All tries failed
                if (tryCounter >= 3) {
                    throw new Pegas06FMException(error);
                }
                startPos = endPos;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }
    }

    @Deprecated
    protected StringBuilder xblockGet(byte[] data, String charsetName) throws Pegas06FMException {
        return blockGet(data);
    }

    /**
     * Dostane text z fiskalneho zariadenia
     *
     * @return doslo text z FM
     * @throws Pegas06FMException Nasta chyba
     */
    protected StringBuilder blockGet(byte[] data) throws Pegas06FMException {
        // Notify listeneres before first read block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockReaded();
        }

        byte error = 0;
        StringBuilder result = new StringBuilder();
        // Create checksum
        logger.debug(" ** BlockGet >> GenerCRC");
        byte crc = generCRC(data);

        // Each failed attempt, including device error codes, may reopen the port and rerun the
        // whole request, up to maxReinitPortCounter times. With the default of 0, the first
        // failure is thrown.
        short reinitPortCounter = 0;
        while (true) {
            try {
                // Clears rows collected by a failed attempt so a rerun does not repeat text.
                result.setLength(0);

                short tryCounter;

                // Entry loop trial sends
                for (tryCounter = 0; tryCounter < 3; tryCounter++) {
                    // Waits in 50ms
                    Thread.sleep(50);
                    // Clears InputBuffer
                    logger.debug(" ** BlockGet >> ClearInputBuffer");
                    serial.clearInputBuffer();
                    // Sends data to FM
                    logger.debug(" ** BlockGet >> SendData [" + tryCounter + "]");
                    serial.send(data, this);
                    // Sends CRC to FM
                    logger.debug(" ** BlockGet >> SendCRC [" + tryCounter + "]");
                    serial.send(crc, this);
                    // Reads FM response
                    logger.debug(" ** BlockGet >> ReadAnswer");
                    byte odpoved = serial.read(this);
                    // FM send data in right format -> get them
                    if (odpoved == 0x3a) {
                        // Levels start at 0 and count rows. They select the row used by the error
                        // emulation.
                        long blockLevel = 0;
                        while (blockGetRow(result, blockLevel)) {
                            blockLevel++; // Read rows until the last one
                        }
                        return result;
                    }
                    // Data are not important or doesn't exist
                    if (odpoved == 0x04) {
                        // For versions 4 to 6, EOT in place of data is error 4. For other versions
                        // it means no data, and an empty result is returned.
                        switch (version) {
                        case 4:
                        case 5:
                        case 6:
                            throw new Pegas06FMException(4);
                        default:
                            return result;
                        }
                    }
                    // FM discover fiscal communication problems ...request for
                    // send data again
                    if (odpoved == 0x15) {
                        error = serial.read(this);
                        logger.debug(" ** BlockGet >> NACK");
                    } else { // Unexpected answer -> abort transmission
                        logger.debug("Odpoved na potvrdenie prijatia bloku: " + odpoved);
                        serial.clearInputBuffer();
                        serial.send((byte) 04, this);
                        serial.read(this);
                        throw new Pegas06FMException(-10002);
                    }
                }
                throw new Pegas06FMException(error);
            } catch (Pegas06FMException e) {
                if (reinitPortCounter < maxReinitPortCounter) {
                    reinitPortCounter++;
                    reinitPort();
                    continue;
                }
                throw e;
            } catch (Exception e) {
                if (reinitPortCounter < maxReinitPortCounter) {
                    reinitPortCounter++;
                    reinitPort();
                    continue;
                } else {
                    e.printStackTrace();
                    throw new Pegas06FMException(-10000);
                }
            }
        }
    }

    @Deprecated
    private boolean xblockGetRow(String charsetName, StringBuilder result, long level) throws Pegas06FMException {
        return blockGetRow(result, level);
    }

    private boolean blockGetRow(StringBuilder result, long level) throws Pegas06FMException {
        // Notify listeneres before read next block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockReaded();
        }
        try {
            short tryCounter = 0;
            while (true) {
                // A fresh row on each pass means a block that is rejected and sent again replaces
                // the earlier copy instead of being added twice.
                StringBuilder resultRow = new StringBuilder();
                resultRow.setLength(0);
                // Reads length od data Zoznam
                byte dataLength = serial.read(this);
                // Reads data
                byte[] block = new byte[(dataLength & 0xff) + 1];
                for (int i = 0; i < block.length; i++) {
                    block[i] = serial.read(this);
                }
                // Reads End Query Indicator
                byte endBlock = serial.read(this);
                // Reads CRC
                byte crc = serial.read(this);
                // Checks for checksume Errory
                if (generCRC((byte) 0x3a, dataLength, block, endBlock) == crc) {
                    resultRow.append(charsetDecode(block));

                    // Preocesuje block podla ukoncovacieho bajtu
                    if (endBlock == (byte) 0x17) {
                        // Test hook: instead of acknowledging, this sends emulateErrorAnswerByte
                        // so the device resends the same block. It happens up to
                        // emulateErrorAnswerCounter times, for the row at
                        // emulateErrorAnswerAtBlockLevel. The default level of -1 never matches,
                        // because levels start at 0.
                        if ((level == emulateErrorAnswerAtBlockLevel) && (tryCounter < emulateErrorAnswerCounter)) {
                            // Simulation NAck for last received row
                            serial.clearInputBuffer();
                            serial.send(emulateErrorAnswerByte, this);
                            byte odpoved = serial.read(this);

                            if (odpoved == 0x3a) {
                                // The device answered 0x3a, so the next pass of the loop reads the
                                // resent block again.
                                tryCounter++;
                                continue;
                            }
                            // Data are not important or doesn't exist
                            if (odpoved == 0x04) {
                                throw new Pegas06FMException(4);
                            }
                            // Unexpected answer -> abort transmission

                            serial.clearInputBuffer();
                            serial.send((byte) 04, this);
                            serial.read(this);
                            throw new Pegas06FMException(-10002);
                        }
                        // Oznami FM ze prenos je dokonceny
                        serial.clearInputBuffer();
                        serial.send((byte) 06, this);
                        byte odpoved = serial.read(this);
                        // FM send data in right format -> get them
                        if (odpoved == 0x3a) {
                            // The row joins the result only after the acknowledgement is answered
                            // with a new block. Returning true tells the caller to read another
                            // row.
                            result.append(resultRow);
                            return true; // and read another row
                        }
                        // Data are not important or doesn't exist
                        if (odpoved == 0x04) {
                            // Versions 4 to 6 treat EOT after an acknowledged block as error 4.
                            // Older versions take it as the normal end and keep the last row.
                            switch (version) {
                            case 4:
                            case 5:
                            case 6:
                                throw new Pegas06FMException(4);
                            default:
                                result.append(resultRow);
                                return false;
                            }
                        }
                        // Unexpected answer -> abort transmission
                        logger.debug("Odpoved na potvrdenie prijatia bloku: " + odpoved);
                        serial.clearInputBuffer();
                        serial.send((byte) 04, this);
                        serial.read(this);
                        throw new Pegas06FMException(-10002);
                    }
                    // Another block not exists
                    if (endBlock == (byte) 0x03) {
                        // ETX marks the final block. It is answered with ETX and no reply is read.
                        serial.clearInputBuffer();
                        serial.send((byte) 03, this);
                        result.append(resultRow);
                        return false;
                    }

                    // Unexpected end byte -> abort transmission
                    logger.debug("Odpoved na potvrdenie prijatia bloku: " + endBlock);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
                logger.warn("Bad BCC from FM - Trying again ");
                serial.clearInputBuffer();
                // Decimal 21 is 0x15, NAK, which asks the device to send the same block again. A
                // 0x3a reply starts the repeat.
                serial.send((byte) 21, this); // Sends NAK to request the block again
                byte odpoved = serial.read(this);
                // FM send data -> get them again
                if (odpoved != 0x3a) {
                    if (odpoved == 0x04) {
                        switch (version) {
                        case 4:
                        case 5:
                        case 6:
                            throw new Pegas06FMException(4);
                        default:
                            result.append(resultRow);
                            return false;
                        }
                    }
                    // Unexpected answer -> abort transmission
                    logger.debug("Odpoved na NACK po zlom BCC: " + odpoved);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
                // Checksum retries share tryCounter with the emulated NAKs, so they use up the
                // emulation allowance for this row.
                tryCounter++;
            }
        } catch (Pegas06FMException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }
    }

    @Deprecated
    protected void xsaveBlockToFile(byte[] data, String charsetName, FileOutputStream fos) throws Pegas06FMException {
        if (charsetName == null)
            saveBlockToFile(data, false, fos);
        else
            saveBlockToFile(data, true, fos);
    }

    protected void saveBlockToFile(byte[] data, boolean charsetConversion, FileOutputStream fos) throws Pegas06FMException {
        // Notify listeneres before read first block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockReaded();
        }

        byte error = 0;
        // Create checksum
        byte crc = generCRC(data);

        try {
            short tryCounter;

            // Entry loop trial sends
            for (tryCounter = 0; tryCounter < 3; tryCounter++) {
                // Clears InputBuffer
                serial.clearInputBuffer();
                // Sends data to FM
                serial.send(data, this);
                // Sends CRC to FM
                serial.send(crc, this);
                // Reads FM response
                byte odpoved = serial.read(this);
                // FM send data in right format -> get them
                if (odpoved == 0x3a) {
                    long blockLevel = 0;
                    // Levels start at 0 and count rows. They select the row used by the error
                    // emulation.
                    while (saveBlockRowToFile(blockLevel, charsetConversion, fos)) {
                        blockLevel++; // Read rows until the last one
                    }
                    return;
                }
                // Data are not important or doesn't exist
                if (odpoved == 0x04) {
                    // For versions 4 to 6, EOT in place of data is error 4. Other versions return
                    // with nothing written.
                    switch (version) {
                    case 4:
                    case 5:
                    case 6:
                        throw new Pegas06FMException(4);
                    default:
                        return;
                    }
                }
                // FM discover fiscal communication problems ...request for send data again
                if (odpoved == 0x15) {
                    error = serial.read(this);
                } else {
                    // Unexpected answer -> abort transmission
                    logger.debug("Odpoved na potvrdenie prijatia bloku: " + odpoved);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
            }
            throw new Pegas06FMException(error);
        } catch (Pegas06FMException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }
    }

    @Deprecated

    private boolean xsaveBlockRowToFile(String charsetName, long level, FileOutputStream fos) throws Pegas06FMException {
        if (charsetName == null)
            return saveBlockRowToFile(level, false, fos);
        else
            return saveBlockRowToFile(level, true, fos);
    }

    private boolean saveBlockRowToFile(long level, boolean charsetConversion, FileOutputStream fos)
            throws Pegas06FMException {
        // Notify listeneres before read next block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockReaded();
        }
        try {
            short tryCounter = 0;
            while (true) {
                // Reads length od data Zoznam
                byte dataLength = serial.read(this);
                // Reads data
                byte[] block = new byte[(dataLength & 0xff) + 1];
                for (int i = 0; i < block.length; i++) {
                    block[i] = serial.read(this);
                }
                // Reads End Query Indicator
                byte endBlock = serial.read(this);
                // Reads CRC
                byte crc = serial.read(this);
                // Checks for checksume Errory
                if (generCRC((byte) 0x3a, dataLength, block, endBlock) == crc) {
                    // True decodes with charset and writes the text in the platform default
                    // encoding. False writes the received bytes unchanged.
                    if (charsetConversion) {
                        fos.write(charsetDecode(block).getBytes());
                    } else {
                        fos.write(block);
                    }

                    // Preocesuje block podla ukoncovacieho bajtu
                    if (endBlock == (byte) 0x17) {
                        // Same test hook as in blockGetRow.
                        if ((level == emulateErrorAnswerAtBlockLevel) && (tryCounter < emulateErrorAnswerCounter)) {
                            // Simulation NAck for last received row
                            serial.clearInputBuffer();
                            serial.send(emulateErrorAnswerByte, this);
                            byte odpoved = serial.read(this);

                            if (odpoved == 0x3a) {
                                tryCounter++;
                                continue;
                            }
                            // Data are not important or doesn't exist
                            if (odpoved == 0x04) {
                                throw new Pegas06FMException(4);
                            }
                            // Unexpected answer -> abort transmission

                            serial.clearInputBuffer();
                            serial.send((byte) 04, this);
                            serial.read(this);
                            throw new Pegas06FMException(-10002);
                        }
                        // Oznami FM ze prenos je dokonceny
                        serial.clearInputBuffer();
                        serial.send((byte) 06, this);
                        byte odpoved = serial.read(this);

                        // FM send data in right format -> get them
                        if (odpoved == 0x3a) {
                            return true;
                        }
                        // Data are not important or doesn't exist
                        if (odpoved == 0x04) {
                            switch (version) {
                            case 4:
                            case 5:
                            case 6:
                                throw new Pegas06FMException(4);
                            default:
                                return false;
                            }
                        }
                        // Unexpected answer -> abort transmission

                        serial.clearInputBuffer();
                        serial.send((byte) 04, this);
                        serial.read(this);
                        throw new Pegas06FMException(-10002);
                    }
                    // Another block not exists
                    if (endBlock == (byte) 0x03) {
                        serial.clearInputBuffer();
                        serial.send((byte) 03, this);
                        return false;
                    }

                    // Unexpected end byte -> abort transmission
                    logger.debug("Odpoved na potvrdenie prijatia bloku: " + endBlock);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
                logger.warn("Bad BCC from FM - Trying again ");
                serial.clearInputBuffer();
                serial.send((byte) 21, this); // Sends NAK to request the block again
                byte odpoved = serial.read(this);
                // FM send data -> get them again
                if (odpoved != 0x3a) {
                    if (odpoved == 0x04) {
                        switch (version) {
                        case 4:
                        case 5:
                        case 6:
                            throw new Pegas06FMException(4);
                        default:
                            return false;
                        }
                    }
                    // Unexpected answer -> abort transmission
                    logger.debug("Odpoved na NACK po zlom BCC: " + odpoved);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
                tryCounter++;
            }
        } catch (Pegas06FMException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }
    }

    /**
     * Runs only when fixError is set. Field 6 of the "F11" variable, split on ';', selects the
     * repair. Any failure, including fewer than six fields, gives false.
     */
    private boolean p_fixError() {
        if (fixError) {
            try {
                String[] data = getVariable(1, "F11").split(";");
                if (data[5].equals("121"))
                    return p_fixErrorS121();
                else if (data[5].equals("122"))
                    return p_fixErrorS122();
            } catch (Exception e) {
            }
        }
        return false;
    }

    private boolean p_fixErrorS121() {
        try {
            // Each step's failure is ignored so the final read alone decides the result.
            try {
                restoreBCKP(1, fixErrorPassword);
            } catch (Exception e) {
            }
            String[] data = getVariable(1, "F11").split(";");
            if (data[5].equals("121")) {
                try {
                    testPegasFM(1, fixErrorPassword, 4);
                } catch (Exception e) {
                }
            }
            data = getVariable(1, "F11").split(";");
            // True only when field 6 no longer reads "121".
            if (!data[5].equals("121"))
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean p_fixErrorS122() {
        try {
            try {
                testPegasFM(1, fixErrorPassword, 5);
            } catch (Exception e) {
            }
            String[] data = getVariable(1, "F11").split(";");
            // True only when field 6 no longer reads "122".
            if (!data[5].equals("122"))
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    protected byte[] charsetEncode(String data) {
        return charset.encode(data).array();
    }

    protected String charsetDecode(byte[] data) {
        return charset.decode(ByteBuffer.wrap(data)).toString();
    }

    public static void main(String[] args) {
        new LowLevelFMInterface();

        SerialDriver serial = new SerialDriver("COM8", 57600, 1);

        serial.addMirror(new SerialCommunicationMirror() {
            public void byteRead(byte b) {
                // Masking gives 0 to 255, so 0x9c prints as 156 and 9c rather than as a negative
                // number.
                Integer value = b & 0xff;
                System.out.println("read: " + "\t" + value + "\t" + Integer.toHexString(value) + "\t" + ((char) value.intValue()));
            }

            public void byteWritten(byte b) {
                Integer value = b & 0xff;
                System.out.println("write: " + "\t" + value + "\t" + Integer.toHexString(value) + "\t" + ((char) value.intValue()));
            }

            public void writeText(String text) {
                System.out.println(text);
            }
        });
        try {
            LowLevelFMInterface fm = new LowLevelFMInterface();
            System.out.print("OpenDay: ");
            fm.sellingDayBegin(1, 0x01);
            System.out.println(" ... Ok!");

            serial.closePort();
        } catch (Pegas06FMException e) {
            e.printStackTrace();
            serial.closePort();
            System.out.println("Error: " + e.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
            serial.closePort();
        }
    }
}
