package sk.tallemex.synchronization.synchroserver.json;

/**
 * One assortment record of the get_plu reply. The reply is only fetched, none of its fields are
 * read.
 */
public class GetPluResponseAssort {
}
