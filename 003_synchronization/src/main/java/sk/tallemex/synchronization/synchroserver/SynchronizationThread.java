/*
 * Connects the point of sale to a synchronization server over HTTP POST in two ways: run loops on
 * its own thread and periodically requests the PLU list, while the public table and bill methods
 * are called by other code and each make one request on demand. Every request goes through
 * getResponse, which posts the form fields posid, action and usually a JSON data field, parses the
 * JSON reply with Gson and turns a non-OK error code into SynchroServerException. Table and
 * paragon queries share one ParagonsBuffer, refreshed at most once a second by getParagonBuffer.
 * The bill methods print server and I/O errors instead of throwing them.
 */
package sk.tallemex.synchronization.synchroserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controller.CashController;

import general.ERPSingleton;

import helper.PosSetup;
import helper.WorkingBill;
import helper.setup.restaurant.TableDefinition;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.helper.restaurant.Table;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.synchronization.synchroserver.json.CloseParagonRequest;
import sk.tallemex.synchronization.synchroserver.json.DeleteParagonRequest;
import sk.tallemex.synchronization.synchroserver.json.GetParagonRequest;
import sk.tallemex.synchronization.synchroserver.json.GetParagonResponse;
import sk.tallemex.synchronization.synchroserver.json.GetParagonResponseDataItem;
import sk.tallemex.synchronization.synchroserver.json.GetParagonResponseDataItemAdapter;
import sk.tallemex.synchronization.synchroserver.json.GetParagonsListRequest;
import sk.tallemex.synchronization.synchroserver.json.GetParagonsListResponse;
import sk.tallemex.synchronization.synchroserver.json.GetParagonsListResponseTable;
import sk.tallemex.synchronization.synchroserver.json.GetPluResponse;
import sk.tallemex.synchronization.synchroserver.json.ResponseBean;
import sk.tallemex.synchronization.synchroserver.json.SetParagonRequest;
import sk.tallemex.synchronization.synchroserver.json.SetParagonResponse;
import sk.tallemex.synchronization.synchroserver.json.TypeAdaptorBigDecimal;
import sk.tallemex.synchronization.synchroserver.json.TypeAdaptorInteger;
import sk.tallemex.synchronization.synchroserver.json.TypeAdaptorLong;
import sk.tallemex.synchronization.synchroserver.json.TypeAdaptorTimestamp;
import sk.tallemex.synchronization.synchroserver.setup.ConfigBean;

public class SynchronizationThread extends synchronization.SynchronizationThread {

    static Logger logger = Logger.getLogger(SynchronizationThread.class.toString());

    /**
     * Success code from the server; getResponse compares it as a string, so any other value, even
     * "00", counts as a failure.
     */
    private static final String STATUS_OK = "0";

    private URL serverUrl;
    private String serverAddress;
    /**
     * Interval between PLU loads in milliseconds, compared in run against differences of
     * System.currentTimeMillis.
     */
    private int loadpluLoop;

    private PosSetup pos;
    private Integer posCode;

    private Synchronizer synchronizer;
    /**
     * Configured tables by table number; tablesList holds the same numbers in configuration order,
     * which getAllTable follows.
     */
    private Map<String, Table> tables = new HashMap<String, Table>();
    private List<String> tablesList = new ArrayList<String>();
    /**
     * Cache of the server's paragon list, read through getParagonBuffer, which refreshes it.
     */
    private ParagonsBuffer paragonBuffer = new ParagonsBuffer();

    private SimpleDateFormat copyFileFormat = new SimpleDateFormat("yyyyMMdd_hhmmss_SSS");

    public SynchronizationThread(
            JDBCConnection localConnection,
            ConfigBean bean,
            PosSetup posSetup, List<Warehouse> stores,
            CashController posController, Synchronizer synchronizer) {
        super(localConnection, null, posSetup, stores, posController);
        this.synchronizer = synchronizer;

        this.serverAddress = bean.getServerAddress();
        loadpluLoop = bean.getLoadpluLoop();
        // Adds the separating slash when missing, so srv/pos and srv/pos/ both yield
        // srv/pos/communication_interface.php.
        if (!serverAddress.endsWith("/")) {
            serverAddress = serverAddress+"/";
        }
        try {
            serverUrl = new URL(serverAddress+"communication_interface.php");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        pos = posSetup;
        // Sent as the posid field with every request.
        posCode = pos.getPosNumber();
        initTables();
    }

    public void run() {
        // Starting at 0 makes the first iteration load the PLUs at once; e.g. with loadpluLoop
        // 60000 the next load happens on the first 100 ms tick after 60 s have passed since the
        // previous load finished.
        long lastLoadPlu = 0;
        try {
            // Wakes every 100 ms and loads the PLUs every loadpluLoop ms. Interrupting the thread
            // is the only way out of the loop.
            while (true) {
                long now = System.currentTimeMillis();
                if ((now-lastLoadPlu) > loadpluLoop) {
                    loadPlu(serverUrl);
                    // Taken after the request returns, so a slow server stretches the period by
                    // the request's duration.
                    lastLoadPlu = System.currentTimeMillis();
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {}
    }

    /**
     * Sends get_plu with only posid and action and no data field; server errors are printed, not
     * thrown, so the loop in run keeps going.
     */
    protected void loadPlu(URL url) {
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("posid", posCode+"");
            data.put("action", "get_plu");
            ((GetPluResponse) getResponse(url, data, GetPluResponse.class)).getData();
        } catch (SynchroServerException e) {
            System.out.println("Service "+e.serviceName+" ["+e.getErrorCode()+":"+e.getErrorMessage()+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the four-argument form with no extra Gson adapters.
     */
    private ResponseBean getResponse(URL url, Map<String, String> data, Class<?> responseClass)
            throws SynchroServerException, Exception {

        return getResponse(url, data, responseClass, null);
    }
    /**
     * Blocks the calling thread for one HTTP round trip; callers cast the result to responseClass,
     * which must extend ResponseBean for the casts here to succeed.
     */
    private ResponseBean getResponse(URL url, Map<String, String> data, Class<?> responseClass, Map<Type, Object> typeAdapters)
            throws SynchroServerException, Exception {
        System.out.println("Service "+data.get("action"));
        System.out.println("Request:"+data.get("data"));
        StringBuilder json = new StringBuilder();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        DataOutputStream wr = null;
        BufferedReader in = null;
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput( true );
            wr = new DataOutputStream( connection.getOutputStream() );

            // Writes a form-encoded body with raw keys and UTF-8 percent-encoded values, each pair
            // followed by &, e.g. posid=3&action=get_plu& in HashMap iteration order.
            for (String key : data.keySet()) {
                wr.writeBytes(key);
                wr.writeBytes("=");
                wr.writeBytes(URLEncoder.encode(data.get(key), "UTF-8"));
                wr.writeBytes("&");
            }

            wr.flush();
            // Closing the output ends the request body before the reply is read.
            wr.close();

            // Reading the status code sends the request and waits for the reply headers; for a 4xx
            // or 5xx status the following getInputStream throws an IOException, which reaches the
            // caller after the finally block runs.
            connection.getResponseCode();

            in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;

            System.out.print("Response: ");
            // Lines are joined without separators; the JSON parse does not need the line breaks.
            while ((inputLine = in.readLine()) != null) {
                System.out.println(inputLine);
                json.append(inputLine);
            }
            in.close();
        } finally {
            // Runs on success and on failure; a second close after the explicit ones is harmless,
            // and disconnect releases the connection.
            if (wr != null) {
                try { wr.close(); } catch (Exception ignored) {}
            }
            if (in != null) {
                try { in.close(); } catch (Exception ignored) {}
            }
            connection.disconnect();
        }
        System.out.println();

        Gson gson = createGson(typeAdapters);

        // Parses the whole body into responseClass with the extra adapters registered on top of
        // the default ones.
        ResponseBean jsonResponse = (ResponseBean) gson.fromJson(json.toString(), responseClass);
        if (jsonResponse.getErrorCode().equals(STATUS_OK)) {
            return jsonResponse;
        } else {
            // Any non-OK code becomes an exception named after the action, e.g. code 12 on
            // get_paragons_list gives the message get_paragons_list:12- followed by the server's
            // text.
            throw new SynchroServerException(jsonResponse.getErrorCode(), jsonResponse.getErrorMessage(), data.get("action"));
        }
    }

    /**
     * Each synchro hook inherited from the base class returns false in this subclass; here data
     * moves through loadPlu and the table and bill methods below instead.
     */
    @Override
    protected boolean synchroReferentFromServer() {
        return false;
    }

    @Override
    protected boolean synchroExchangeRateFromServer() {
        return false;
    }

    @Override
    protected boolean synchroBookingFromServer() {
        return false;
    }

    @Override
    protected boolean synchroReservationFromServer() {
        return false;
    }

    @Override
    protected boolean synchroActionPackFromServer() {
        return false;
    }

    @Override
    protected boolean synchroCustomerFromServer() {
        return false;
    }

    @Override
    protected boolean synchroCommodityFromServer() {
        return false;
    }

    @Override
    protected boolean synchroPosStateToServer() {
        return false;
    }

    @Override
    protected boolean synchroAllPosStateToServer() {
        return false;
    }

    @Override
    protected boolean synchroParagonToServer() {
        return false;
    }

    @Override
    protected boolean synchroStoredParagonToServer() {
        return false;
    }

    @Override
    protected boolean synchroStoredParagonFromServer() {
        return false;
    }

    @Override
    protected boolean synchroAllParagonToServer() {
        return false;
    }

    @Override
    protected boolean synchroBookingToServer() {
        return false;
    }

    @Override
    protected boolean synchroReservationToServer() {
        return false;
    }

    @Override
    protected boolean synchroBlockedCommodityAmountToServer() {
        return false;
    }

    /**
     * Fixed answers: the thread can always exit and never allows the financial report.
     */
    @Override
    public boolean isReadyToExit() {
        return true;
    }

    @Override
    public boolean isReadyToFinancialReport() {
        return false;
    }

    /**
     * Reads the restaurant setup once, from the constructor, so tables added to the configuration
     * later appear only in a newly built thread.
     */
    private void initTables() {
        for (int i=0; i<ERPSingleton.getConfig().getRestaurantSetup().getTablesCount(); i++) {
            Table table = new Table(ERPSingleton.getConfig().getRestaurantSetup().getTable(i));
            tables.put(table.getTableNumber(), table);
            tablesList.add(table.getTableNumber());
        }
    }

    private Gson createGson() {
        return createGson(null);
    }
    /**
     * Every Gson built here writes nulls and uses the Long, Integer, Timestamp and BigDecimal
     * adaptors; callers may add more, such as the paragon data item adapter in openBill.
     */
    private Gson createGson(Map<Type, Object> typeAdapters) {
        GsonBuilder builder = new GsonBuilder().serializeNulls()
                .registerTypeAdapter(Long.class, new TypeAdaptorLong())
                .registerTypeAdapter(Integer.class, new TypeAdaptorInteger())
                .registerTypeAdapter(Timestamp.class,  new TypeAdaptorTimestamp())
                .registerTypeAdapter(BigDecimal.class, new TypeAdaptorBigDecimal());

        if (typeAdapters != null) {
            for (Type type : typeAdapters.keySet()) {
                builder = builder.registerTypeAdapter(type,  typeAdapters.get(type));
            }
        }
        return builder.create();
    }

    /**
     * Synchronized so that concurrent callers make at most one refresh; a caller arriving during a
     * refresh waits and then gets the refreshed buffer.
     */
    private synchronized ParagonsBuffer getParagonBuffer() {
        try {
            // Refetches only when more than 1000 ms have passed since the last successful store,
            // e.g. stored at 5000 ms, a call at 5800 uses the cache and one at 6001 refetches;
            // lastUpdate starts at 0, so the first call always fetches.
            if ((System.currentTimeMillis() - paragonBuffer.getLastUpdate()) > 1000) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("posid", posCode+"");
                data.put("action", "get_paragons_list");
                GetParagonsListRequest request = new GetParagonsListRequest();
                request.setPosId(posCode);
                Gson gson = createGson();
                data.put("data", gson.toJson(request));

                // get json response from the server
                List<GetParagonsListResponseTable> json =
                        ((GetParagonsListResponse) getResponse(serverUrl, data, GetParagonsListResponse.class)).getData();
                paragonBuffer.store(json);
            }
        } catch (SynchroServerException e) {
            System.out.println("Service "+e.serviceName+" ["+e.getErrorCode()+":"+e.getErrorMessage()+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure lastUpdate stays unchanged, so the previous contents are returned and the
        // next call tries again.
        return paragonBuffer;
    }

    /**
     * Lists configured tables in configuration order, then virtual tables: table numbers that
     * appear on server paragons but are not configured, each listed once.
     */
    public List<TableDefinition> getAllTable() {
        List<String> virtualTables = new ArrayList<String>();


        ParagonsBuffer paragonBuffer = getParagonBuffer();
        for (String tableNumber : paragonBuffer.getTables().keySet()) {
            List<ParagonInfo> paragonList = paragonBuffer.getTables().get(tableNumber);
            for (int i=0; i<paragonList.size(); i++) {
                ParagonInfo info = paragonList.get(i);
                // The contains check keeps each number once even when several paragons share it.
                if (!tables.containsKey(tableNumber) && !virtualTables.contains(tableNumber)) {
                    virtualTables.add(tableNumber);
                }
            }
        }

        // create result
        List<TableDefinition> tables = new ArrayList<TableDefinition>();
        for (int i = 0; i < tablesList.size(); i++) {
            tables.add(this.tables.get(tablesList.get(i)).getTable());
        }

        String[] virtualTablesArray = new String[virtualTables.size()];
        virtualTables.toArray(virtualTablesArray);
        // Sorts as strings, so virtual tables 9, 10 and 101 come out as 10, 101, 9.
        Arrays.sort(virtualTablesArray);

        for (int i = 0; i < virtualTablesArray.length; i++) {
            TableDefinition t = new TableDefinition();
            // Virtual entries get an empty description and the virtual flag, which is what marks
            // them apart from configured tables.
            t.setTableDescription("");
            t.setTableNumber(virtualTablesArray[i]);
            t.setVirtualTable(true);
            tables.add(t);
        }
        return tables;

    }

    /**
     * Returns the cached paragons of one table in server order, or an empty array, never null, for
     * a table without paragons.
     */
    public sk.tallemex.pos.data.holder.ParagonInfo[] getParagonsInfo(String tableNumber) {
        sk.tallemex.pos.data.holder.ParagonInfo[] paragons = new sk.tallemex.pos.data.holder.ParagonInfo[0];
        ParagonsBuffer paragonBuffer = getParagonBuffer();
        if (paragonBuffer.getTables().containsKey(tableNumber)) {
            List<ParagonInfo> paragonList = paragonBuffer.getTables().get(tableNumber);
            paragons = new sk.tallemex.pos.data.holder.ParagonInfo[paragonList.size()];
            for (int i=0; i<paragonList.size(); i++) {
                paragons[i] = paragonList.get(i).getParagonInfo();
            }
        } else {
            paragons = new sk.tallemex.pos.data.holder.ParagonInfo[0];
        }
        return paragons;
    }

    /**
     * Returns the first cached paragon on the table whose subtable equals the argument, or null
     * when the table or subtable is absent.
     */
    public sk.tallemex.pos.data.holder.ParagonInfo getParagonInfo(String tableNumber, String subtable) {
        sk.tallemex.pos.data.holder.ParagonInfo paragon = null;
        ParagonsBuffer paragonBuffer = getParagonBuffer();
        if (paragonBuffer.getTables().containsKey(tableNumber)) {
            List<ParagonInfo> paragonList = paragonBuffer.getTables().get(tableNumber);
            for (int i=0; i<paragonList.size(); i++) {
                ParagonInfo info = paragonList.get(i);
                if (subtable.equals(info.getParagonInfo().getSubTable())) {
                    paragon = info.getParagonInfo();
                    break;
                }
            }
        }
        return paragon;
    }

    /**
     * Counts the cached paragons on the table; an unknown table gives 0.
     */
    public int getParagonCount(String tableNumber) {
        ParagonsBuffer paragonBuffer = getParagonBuffer();
        if (paragonBuffer.getTables().containsKey(tableNumber)) {
            return paragonBuffer.getTables().get(tableNumber).size();
        }
        return 0;
    }

    /**
     * Answers with the server's lock flag for the cached paragon; an id missing from the last
     * fetched list yields false.
     */
    public boolean isParagonOpened(long id) {
        ParagonsBuffer paragonBuffer = getParagonBuffer();
         if (paragonBuffer.getParagons().containsKey(id)) {
             return paragonBuffer.getParagons().get(id).isLocked();
         }
        return false;
    }

    /**
     * Looks up configured tables only; a virtual table number from getAllTable returns null here.
     */
    public Table getTable(String tableNumber) {
        return this.tables.get(tableNumber);
    }


    /**
     * Counts the same two groups getAllTable lists, configured tables plus distinct unconfigured
     * table numbers found on paragons, e.g. 12 configured tables with paragons on configured table
     * 3 and twice on unconfigured table 40 give 13.
     */
    public int getAllTableCount() {
        int virtualCount = 0;
        List<String> virtualTables = new ArrayList<String>();

        ParagonsBuffer paragonBuffer = getParagonBuffer();
        for (String tableNumber : paragonBuffer.getTables().keySet()) {
            List<ParagonInfo> paragonList = paragonBuffer.getTables().get(tableNumber);
            for (int i=0; i<paragonList.size(); i++) {
                if (!tables.containsKey(tableNumber) && !virtualTables.contains(tableNumber)) {
                    virtualTables.add(tableNumber);
                    virtualCount++;
                }
            }
        }

        return tables.size()+virtualCount;
    }

    /**
     * A bill without an id has no paragon on the server to close, so no request is sent.
     */
    public void closeBill(WorkingBill bill) {
        if (bill.getId() == null) {
            return;
        }
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("posid", posCode+"");
            data.put("action", "close_paragon");
            CloseParagonRequest request = new CloseParagonRequest();
            request.setParagonId(bill.getId());
            Gson gson = createGson();
            data.put("data", gson.toJson(request));

            // get json response from the server
            getResponse(serverUrl, data, ResponseBean.class);
        } catch (SynchroServerException e) {
            System.out.println("Service "+e.serviceName+" ["+e.getErrorCode()+":"+e.getErrorMessage()+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends delete_paragon with the bill's id; server and I/O errors are printed and the bill
     * itself is not changed.
     */
    public void deleteBill(WorkingBill bill) {
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("posid", posCode+"");
            data.put("action", "delete_paragon");
            DeleteParagonRequest request = new DeleteParagonRequest();
            request.setParagonId(bill.getId());
            Gson gson = createGson();
            data.put("data", gson.toJson(request));

            // get json response from the server
            getResponse(serverUrl, data, ResponseBean.class);
        } catch (SynchroServerException e) {
            System.out.println("Service "+e.serviceName+" ["+e.getErrorCode()+":"+e.getErrorMessage()+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a paragon with get_paragon_and_open and copies it into the given bill; a null id
     * returns before any request, and a request error leaves the bill as it was.
     */
    public void openBill(WorkingBill bill, Long id) {
        if (id == null) {
            return;
        }
        try {
            Map<String, String> data = new HashMap<String, String>();
            Gson gson = createGson(new HashMap<Type, Object>() {
                {
                    put(GetParagonResponseDataItem.class, new GetParagonResponseDataItemAdapter());
                }
            });

            data = new HashMap<String, String>();
            data.put("posid", posCode+"");
            data.put("action", "get_paragon_and_open");
            GetParagonRequest request = new GetParagonRequest();
            request.setParagonId(id);
            data.put("data", gson.toJson(request));

            // get json response from the server
            GetParagonResponse response = (GetParagonResponse) getResponse(serverUrl, data, GetParagonResponse.class,
                    new HashMap<Type, Object>() {{
                        put(GetParagonResponseDataItem.class, new GetParagonResponseDataItemAdapter());
                    }});
            // toBill runs on the data item that Gson decoded with
            // GetParagonResponseDataItemAdapter, registered through the adapter map passed to
            // getResponse.
            response.getData().toBill(bill);

        } catch (SynchroServerException e) {
            System.out.println("Service "+e.serviceName+" ["+e.getErrorCode()+":"+e.getErrorMessage()+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without a request for a bill that has no table and a zero total; a bill with a
     * table, or with a non-zero total, is sent.
     */
    public void saveBill(WorkingBill bill) {
        try {
            if ((bill.getTable() == null || bill.getTable().equals("")) &&
                    bill.getTotalPrice().compareTo(sk.tallemex.math.Number.ZERO) == 0) {
                return;
            }

            Map<String, String> data = new HashMap<String, String>();
            Gson gson = createGson();
            data = new HashMap<String, String>();
            data.put("posid", posCode+"");
            data.put("action", "set_paragon");
            SetParagonRequest request = new SetParagonRequest();
            // fromBill fills the request from the bill's content before it is serialized into the
            // data field.
            request.fromBill(bill);
            data.put("data", gson.toJson(request));

            // get json response from the server
            SetParagonResponse response = (SetParagonResponse) getResponse(serverUrl, data, SetParagonResponse.class);
            // Stores the id the server assigned, which closeBill and deleteBill later send; on
            // failure the bill keeps its previous id.
            bill.setId(response.getData().getParagonId());

        } catch (SynchroServerException e) {
            System.out.println("Service "+e.serviceName+" ["+e.getErrorCode()+":"+e.getErrorMessage()+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
