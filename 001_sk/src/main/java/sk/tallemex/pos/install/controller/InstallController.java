/*
 * Runs the install dialog and applies its result to the global configuration and database.
 * runDialog fills the dialog's beans from ERPSingleton's current config and POS record, shows the
 * dialog, then calls submitInvoke or cancelInvoke. submitInvoke writes the chosen connection
 * settings to the config and may run a database installer. It then copies sample data (demo) or
 * creates a database (production), connects, updates the schema and saves POS, company and config
 * records. Later steps read config values that earlier steps write, so the order matters. Most
 * failures are logged or printed, and the following steps still run.
 */
package sk.tallemex.pos.install.controller;

import general.ERPSingleton;

import helper.PosSetup;
import helper.setup.Setup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.common.Version;
import sk.tallemex.pos.data.db.connection.JDBCPostgreSQL;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.pos.install.bean.DataType;
import sk.tallemex.pos.install.bean.Database;
import sk.tallemex.pos.install.bean.Other;
import sk.tallemex.pos.install.bean.PosType;
import sk.tallemex.pos.install.bean.Wizard;
import sk.tallemex.pos.install.view.InstallDialog;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.WindowUtils;

public class InstallController extends Controller {

    static Logger logger = Logger.getLogger(InstallController.class.toString());
    
    /**
     * Passes this controller to the dialog; the inherited dialog field is always an InstallDialog,
     * which getDialog relies on.
     */
    public InstallController(JFrame parent) {

        dialog = new InstallDialog(parent, true, this);
    }

    @Override
    public boolean runDialog() {

        // Each run starts marked as canceled; the value returned at the end comes from the
        // inherited isSubmitted.
        canceled = true;
        Database database = new Database();
        database.setDatabase(ERPSingleton.getConfig().getDatabase().getDatabaseName());
        database.setHost(ERPSingleton.getConfig().getDatabase().getIpAddress());
        database.setLogin(ERPSingleton.getConfig().getDatabase().getUserName());
        database.setPassword(ERPSingleton.getConfig().getDatabase().getPassword());
        database.setPort(ERPSingleton.getConfig().getDatabase().getIpPort());
        
        PosType posType = new PosType();
        // The three checks ignore case and run independently; a configured type matching none of
        // the names sets no flag.
        if (ERPSingleton.getConfig().getPosType().equalsIgnoreCase("standard"))
            posType.setPc(true);
        if (ERPSingleton.getConfig().getPosType().equalsIgnoreCase("shopper"))
            posType.setShopper(true);
        if (ERPSingleton.getConfig().getPosType().equalsIgnoreCase("restaurant"))
            posType.setRestaurant(true);
        
        DataType dataType = new DataType();
        dataType.setProduction(true);
        
        Other other = new Other();
        // Defaults for a first install. The current pos number and DKP replace them, and the company
        // fields are copied only when a company exists.
        other.setPosNumber(1);
        other.setDkp("");
        other.setIcdph("");
        if (ERPSingleton.getPos() != null) {
            other.setPosNumber(ERPSingleton.getPos().getPosNumber());
            other.setDkp(ERPSingleton.getPos().getDkp());
            
            if (ERPSingleton.getPos().getCompany() != null){
                other.setIco(ERPSingleton.getPos().getCompany().getIco());
                other.setDic(ERPSingleton.getPos().getCompany().getDic());
                other.setIcdph(ERPSingleton.getPos().getCompany().getIcdph());
                other.setCity(ERPSingleton.getPos().getCompany().getCity());
                other.setName(ERPSingleton.getPos().getCompany().getName());
                other.setAddress1(ERPSingleton.getPos().getCompany().getAddress1());
                other.setAddress2(ERPSingleton.getPos().getCompany().getAddress2());
            }
        }
        
        Wizard wizard = new Wizard();
        // Only a PostgreSQL backend lets the install type change; the installers in submitInvoke
        // also run only for that backend.
        if (ERPSingleton.getJdbcDatabase() instanceof JDBCPostgreSQL)
            wizard.setCanChangeInstallType(true);
        else
            wizard.setCanChangeInstallType(false);
        
        // The dialog edits these beans, and submitInvoke reads them back through the dialog's
        // getters.
        getDialog().setWizard(wizard);
        getDialog().setDatabase(database);
        getDialog().setPosType(posType);
        getDialog().setDataType(dataType);
        getDialog().setOther(other);
        
        WindowUtils.centerWindow(dialog);
        dialog.setVisible(true);
            
        if (getDialog().isSubmitted()) {
            submitInvoke();
        } else {
            cancelInvoke();
        }

        return isSubmitted();
    }

    @Override
    public void submitInvoke() {
        
        Wizard w = getDialog().getWizard();
        
        Database d = getDialog().getDatabase();
        // Writes the dialog's connection settings into the config first, because createDatabase
        // and initConnection below read them from the config, not from the bean.
        ERPSingleton.getConfig().getDatabase().setDatabaseName(d.getDatabase());
        ERPSingleton.getConfig().getDatabase().setIpAddress(d.getHost());
        ERPSingleton.getConfig().getDatabase().setIpPort(d.getPort());
        ERPSingleton.getConfig().getDatabase().setPassword(d.getPassword());
        ERPSingleton.getConfig().getDatabase().setUserName(d.getLogin());

        if (w.isExpressInstall()) {
            if (ERPSingleton.getJdbcDatabase() instanceof JDBCPostgreSQL) {
                try {
                    
                    // Express runs the installer with a reduced UI (/qr) and sets superuser,
                    // password and listen port from the dialog, so the new server matches the
                    // settings just stored.
                    String[] cmdarray = new String[] { 
                            "msiexec", 
                            "/i",
                            "postgresql-8.1-int.msi",
                            "/qr",
                            "BASEDIR=\"c:" + File.separator + "PostgreSQL\"",
                            "DOINITDB=1",
                            "INTERNALLAUNCH=1",
                            "DOSERVICE=1",
                            "ADDLOCAL=server,psql,pgadmin,binfiles",
                            "CREATESERVICEUSER=1",
                            "SERVICEACCOUNT=\"postgresqlpos102\"",
                            "SERVICENAME=\"postgresqlpos\"",
                            "SERVICEPASSWORD=\"<SERVICE_PASSWORD>\"",
                            "SUPERUSER=\"" + d.getLogin() + "\"",
                            "SUPERPASSWORD=\"" + d.getPassword() + "\"",
                            "LISTENPORT=\"" + d.getPort() + "\"",
                            "ENCODING=\"UTF8\""
                    };

                    // The installer is started in install/PostgreSQL relative to the working
                    // directory, so the package must be found there.
                    File dir = new File("install" + File.separator + "PostgreSQL");
                    Runtime rt = Runtime.getRuntime();
                    Process proc = rt.exec(cmdarray, null, dir);
                    InputStream stderr = proc.getErrorStream();
                    InputStreamReader isr = new InputStreamReader(stderr);
                    BufferedReader br = new BufferedReader(isr);
                    String line = null;
                    System.out.println("**********************************************");
                    logger.log(Level.INFO, "express install db");
                    // Only stderr is read, to end of stream, before waiting. The exit value is
                    // printed but not checked, and any Throwable is printed, so later steps run
                    // even if the install failed.
                    while ( (line = br.readLine()) != null)
                        System.out.println(line);
                    int exitVal = proc.waitFor();
                    System.out.println("Process exitValue: " + exitVal);
                    System.out.println("**********************************************");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } else {
            if (w.isCustomInstall()) {
                if (ERPSingleton.getJdbcDatabase() instanceof JDBCPostgreSQL) {
                    try {
                        // Custom runs the installer with its full UI and no properties; the server
                        // settings are chosen in the installer, while the dialog's values still go
                        // into the config.
                        String[] cmdarray = new String[] { 
                                "msiexec",
                                "/i",
                                "postgresql-8.1-int.msi",
                        };
    
                        File dir = new File("install" + File.separator + "PostgreSQL");
                        Runtime rt = Runtime.getRuntime();
                        Process proc = rt.exec(cmdarray, null, dir);
                        InputStream stderr = proc.getErrorStream();
                        InputStreamReader isr = new InputStreamReader(stderr);
                        BufferedReader br = new BufferedReader(isr);
                        String line = null;
                        System.out.println("**********************************************");
                        logger.log(Level.INFO, "custom install db");
                        while ( (line = br.readLine()) != null)
                            System.out.println(line);
                        int exitVal = proc.waitFor();
                        System.out.println("Process exitValue: " + exitVal);
                        System.out.println("**********************************************");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
        
        DataType dataType = getDialog().getDataType();
        dataType.isProduction();
        dataType.isDemo();
        // A NONE install skips both the sample copy and database creation and goes straight to
        // connecting with the stored settings.
        if ((w.isCustomInstall() || w.isExpressInstall())) {

            if (dataType.isDemo()) {
                // existing data directories are moved into a timestamped archive directory
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String archDirName = sdf.format(new Date(System.currentTimeMillis()));
                File archDir = new File(archDirName);
                if (archDir.exists()) {
                    int i = 1;
                    while (true) {
                        archDir = new File(archDirName + "_" + i);
                        if (!archDir.exists()) {
                            archDir.mkdir();
                            break;
                        }
                        i++;
                    }
                } else {
                    archDir.mkdir();
                }

                File sourceDir = new File("sample_db_moneyac");
                File destDir = new File("db_moneyac");
                // Each target directory is moved into the archive before the sample copy, so the
                // copy starts with no target present. A failed move skips that copy. A failed move
                // or copy is logged, and the next step still runs.
                if (destDir.exists() && !destDir.renameTo(new File(archDir, destDir.getName()))) {
                    logger.log(Level.SEVERE, "Cannot move [" + destDir + "] to [" + archDir + "]");
                } else {
                    try {
                        sk.tallemex.utils.File.copyDirectory(sourceDir, destDir);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }

                sourceDir = new File("sample_configuration");
                destDir = new File("configuration");
                if (destDir.exists() && !destDir.renameTo(new File(archDir, destDir.getName()))) {
                    logger.log(Level.SEVERE, "Cannot move [" + destDir + "] to [" + archDir + "]");
                } else {
                    try {
                        sk.tallemex.utils.File.copyDirectory(sourceDir, destDir);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }

                sourceDir = new File("sample_db_fm_sk");
                destDir = new File("db_fm_sk");
                if (destDir.exists() && !destDir.renameTo(new File(archDir, destDir.getName()))) {
                    logger.log(Level.SEVERE, "Cannot move [" + destDir + "] to [" + archDir + "]");
                } else {
                    try {
                        sk.tallemex.utils.File.copyDirectory(sourceDir, destDir);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }

                // Replaces the global config with the copied sample configuration, so the
                // connection below uses the sample's database settings rather than the ones
                // written from the dialog. If loading fails, the error is printed and the earlier
                // config stays.
                try {
                    FileInputStream inputStream = new FileInputStream(
                            "configuration" + File.separator + "moneyac.config");
                    try {
                        ERPSingleton.setConfig(Setup.initSetup(inputStream));
                    } finally {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logger.log(Level.INFO, "Error load setup [configuration" + File.separator 
                            + "moneyac.config" + "]");
                }
            } else {
                // Any non-demo choice creates an empty database from the config settings; note
                // that the database name is the last argument here but the third in
                // initConnection.
                ERPSingleton.getJdbcDatabase().createDatabase(
                        ERPSingleton.getConfig().getDatabase().getIpAddress(),
                        ERPSingleton.getConfig().getDatabase().getIpPort(),
                        ERPSingleton.getConfig().getDatabase().getUserName(),
                        ERPSingleton.getConfig().getDatabase().getPassword(),
                        ERPSingleton.getConfig().getDatabase().getDatabaseName());
            }
        }
        
        // Runs for every install type. If the connection fails, all database and record steps are
        // skipped and only the inherited submit runs.
        ERPSingleton.getJdbcDatabase().initConnection(ERPSingleton.getConfig().getDatabase().getIpAddress(),
                                                      ERPSingleton.getConfig().getDatabase().getIpPort(),
                                                      ERPSingleton.getConfig().getDatabase().getDatabaseName(),
                                                      ERPSingleton.getConfig().getDatabase().getUserName(),
                                                      ERPSingleton.getConfig().getDatabase().getPassword());
        
        if (ERPSingleton.getJdbcDatabase().isConnected()) {
            
            if ((w.isCustomInstall() || w.isExpressInstall())) {
                if (dataType.isProduction()) {
                    try {
                        ERPSingleton.getJdbcDatabase().loadDatabaseSchema();
                        Version v = Version.getVersion(1, 0, 7, 0);
                        DbController.updateDB(ERPSingleton.getJdbcDatabase().getConnection(), v);
                        ERPSingleton.getJdbcDatabase().initDatabase(v);
                    } catch (IOException ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                } else if (dataType.isDemo()) {
                    Version v = Version.getVersion(1, 1, 0, 0);
                    DbController.updateDB(ERPSingleton.getJdbcDatabase().getConnection(), v);
                }
            }

            
            if (dataType.isProduction()) {
                // Sets fixed config values first, because the PosSetup below is built from the
                // config's ico and pos number.
                ERPSingleton.getConfig().setPosNumber(1);
                ERPSingleton.getConfig().setCompanyIco("123456789");
            }
            
            PosType posType = getDialog().getPosType();
            
            // Checked in order, so if several flags are true the last match wins; with none true
            // the configured type is left unchanged.
            if (posType.isPc())
                ERPSingleton.getConfig().setPosType("standard");
            if (posType.isShopper())
                ERPSingleton.getConfig().setPosType("shopper");
            if (posType.isRestaurant())
                ERPSingleton.getConfig().setPosType("restaurant");

            Other other = getDialog().getOther();
            
            if (dataType.isDemo()) {
                // Demo data only records the first start date on the POS built from the sample
                // config's ico and pos number.
                PosSetup pos = new PosSetup(ERPSingleton.getConfig().getCompanyIco(), ERPSingleton.getConfig().getPosNumber());
                pos.setFirstTimeStart(new java.sql.Date(System.currentTimeMillis()));
                try {
                    pos.save();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
            
            if (dataType.isProduction()) {
                // Copies the dialog's POS and company fields into the setup.
                PosSetup pos = new PosSetup(ERPSingleton.getConfig().getCompanyIco(), ERPSingleton.getConfig().getPosNumber());
                pos.setPosNumber(other.getPosNumber());
                pos.setDkp(other.getDkp());
                pos.getCompany().setIco(other.getIco());
                pos.getCompany().setDic(other.getDic());
                pos.getCompany().setIcdph(other.getIcdph());
                pos.getCompany().setName(other.getName());
                pos.getCompany().setAddress1(other.getAddress1());
                pos.getCompany().setAddress2(other.getAddress2());
                pos.getCompany().setCity(other.getCity());
                try {
                    // Each save gates the next: the config pos number changes only after the POS
                    // saves, and the ico and config file change only after the company saves. A
                    // failure logs and skips the rest of this chain.
                    pos.save();
                    ERPSingleton.getConfig().setPosNumber(other.getPosNumber());
                    try {
                        pos.getCompany().save();
                        ERPSingleton.getConfig().setCompanyIco(other.getIco());
                        // The config file is written only on this production path; demo relies on
                        // the copied sample configuration.
                        FileOutputStream outputStream = new FileOutputStream(
                                "configuration" + File.separator + "moneyac.config");
                        try {
                            ERPSingleton.getConfig().save(outputStream);
                        } finally {
                            outputStream.close();
                        }
                    } catch (IOException | RuntimeException e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    } catch (SQLException e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                } catch (SQLException e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
            
        }
        
        // Always reached, whatever failed above, so the inherited submit handling runs after every
        // submission.
        super.submitInvoke();
    }
    
    public InstallDialog getDialog() {
        return (InstallDialog) dialog;
    }
}
