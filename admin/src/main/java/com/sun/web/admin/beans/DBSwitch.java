/*
 * Loads a space-separated config file of "directory" lines into an id-to-value lookup and serves
 * values back by id. readConfig appends each entry to id_storage as a one-pair Hashtable and
 * records its list position in index under the same id. get_db looks up that position, then reads
 * the list element at it. init clears both stores before reading, while a direct readConfig call
 * adds to whatever is already held.
 */
package com.sun.web.admin.beans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class DBSwitch {
    /**
     * Holds one single-entry Hashtable per accepted line, in file order; the positions stored in
     * index point into this list.
     */
    private List id_storage = Collections.synchronizedList(
            new LinkedList());
    private List db_storage;
    /**
     * Next free slot in id_storage; it keeps growing across readConfig calls, so stored positions
     * stay aligned with the list.
     */
    private int position = 0;
    private Hashtable index = new Hashtable();
    private String dbswitch_file;
    
    public DBSwitch() {
    }
    
    //Sets the homedir and location of the
    //dbswitch.conf.
    public void init(String serverRoot, String instanceName)
    throws IOException {
        String fileName = "";
       
        //Determine the full name of the file.
        StringBuffer buffer = new StringBuffer().append(serverRoot);
        buffer.append("//userdb//dbswitch.conf");
        dbswitch_file = buffer.toString();
        // Fresh stores and position 0 make init a full reload rather than an append onto an
        // earlier read.
        id_storage = Collections.synchronizedList(
                new LinkedList());
        index = new Hashtable();
        position = 0;
        readConfig(dbswitch_file);
    }
    
    /**
     * Only lines longer than two characters whose first word is "directory" are kept, as
     * "directory <id> <rest>"; the rest of the line, spaces included, becomes the value.
     * A line with no space after its first word or after the id is skipped.
     */
    public void readConfig(String fileName) throws IOException {
        File dbswitch_Conf_File = new File(fileName);
        BufferedReader reader =
                new BufferedReader(new FileReader(dbswitch_Conf_File));
        String line = null;
        String separator = " ";
        String section_name = null;
        int index_pos = 0;
        
        try {
        while((line = reader.readLine()) != null) {
            if(line.length() > 2) {
                index_pos = line.indexOf(separator);
                if(index_pos == -1) continue;
                section_name = line.substring(0,index_pos);
                if(section_name.equals("directory")) {
                    Hashtable object_to_store = new Hashtable();
                    String mapping_info =
                            line.substring(index_pos + 1);
                    index_pos = mapping_info.indexOf(separator);
                    if(index_pos == -1) continue;
                    String key = mapping_info.substring(0,index_pos);
                    // For "directory default mydb extra" the key is "default" and the value is
                    // "mydb extra"; everything after the id's first space is kept as is.
                    String value = mapping_info.substring(index_pos + 1);
                    object_to_store.put(key,value);
                    synchronized(id_storage) {
                        id_storage.add(object_to_store);
                    }
                    // A repeated id overwrites its index entry with the newer position, so get_db
                    // returns the last value read; the older pair stays in id_storage but nothing
                    // points to it.
                    index.put(key,new Integer(position));
                    position += 1;
                }
            }
        }
        } finally {
            // The reader is closed even when readLine throws, and the IOException still reaches
            // the caller.
            reader.close();
        }
    }
    
    private int searchIndex(String search_key) {
        int position = -1;
        if(index.get(search_key) != null) {
            position = ((Integer)index.get(search_key)).intValue();
        }
        return position;
    }
    
    /**
     * Ids come out in Hashtable enumeration order, not file order; an empty or unread config gives
     * an empty array.
     */
    public String[] get_ids() {
        String[] ids = new String[index.size()];
        Enumeration k = index.keys();
        int ii = 0;
        while (k.hasMoreElements()) {
            String key = (String) k.nextElement();
            ids[ii++] = key;
        }
        return ids;
    }
    
    /**
     * Values are built in the order get_ids returns, so dbs[i] belongs to the id at position i of
     * that same enumeration.
     */
    public String[] get_dbs() {
        String[] ids = get_ids();
        String[] dbs = new String[ids.length];
        for (int ii = 0; ii < ids.length; ii++) {
            dbs[ii] = get_db(ids[ii]);
        }
        return dbs;
    }
    
    
    /**
     * Returns "" for an unknown id; otherwise it fetches the stored pair at the indexed position
     * under the list's lock and reads its value by the same id.
     */
    public String get_db(String id) {
        int position = searchIndex(id);
        String result = "";
        if (position!=-1) {
            Object store = null;
            synchronized(id_storage) {
                store = id_storage.get(position);
            }
            Hashtable db_info = (Hashtable)store;
            result = (String)db_info.get(id);
        }
        return result;
    }
    
    
    
    /**
     * Reads dbswitch.conf from the working directory and prints each id with its value.
     */
    public static void main(String[] argv) throws IOException {
        DBSwitch db = new DBSwitch();
        db.readConfig("dbswitch.conf");
        String[] ids = db.get_ids();
        for (int i=0; i<ids.length; i++) {
            System.out.println("The key is " + ids[i] + " The value is " + db.get_db(ids[i]));
        }
        
    }
    
}
