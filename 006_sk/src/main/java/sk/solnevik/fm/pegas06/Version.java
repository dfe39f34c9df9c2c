package sk.solnevik.fm.pegas06;

public class Version {
    public static final sk.tallemex.common.Version VERSION = sk.tallemex.common.Version.getVersion(1, 4, 1, 0);
}
