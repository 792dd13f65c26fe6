package ixveto.com.socksip.utils;

import java.util.ArrayList;

import ixveto.com.socksip.ui.AlertServers;

/**
 * Model of a server entry, used into a ArrayList
 */

public class modelServer {

    /**
     * Fields are public and set once by the constructor; the adapter reads them directly.
     */
    public String location;
    public String expiration;
    public String key;
    public String Flag;
    /**
     * The adapter uses this owner's ctx to load images and its mAlertServers to close the list on
     * a click.
     */
    public AlertServers alertServers;

    public modelServer(String _location, String _expiration, String _key, String _flag)
    {
        this.location = _location;
        this.expiration = _expiration;
        this.key = _key;
        this.Flag = _flag;

    }

    public void SetContext(AlertServers servers)
    {
        this.alertServers = servers;
    }

    /**
     * Create a arraylist of servers to populate the RecyclerView
     * @param _list rows of location, expiration, key and flag
     * @param _has the dialog that owns the servers
     * @return the list of models
     */
    public static ArrayList<modelServer> createServersList(ArrayList<String[]> _list, AlertServers _has)
    {
        /**
         * First create a empty ArrayList
         */
        ArrayList<modelServer> servers = new ArrayList<>();

        /**
         * Now Parsed the received ArrayList
         */
        for(int i=0; i < _list.size(); i++)
        {
            // Each row needs at least four entries, in the order location, expiration, key, flag;
            // a shorter row throws ArrayIndexOutOfBoundsException and extra entries are ignored.
            String[] parsed = _list.get(i);
            /**
             * Create a model
             */
            modelServer model = new modelServer(parsed[0], parsed[1], parsed[2], parsed[3]);

            /**
             * Settings the Context
             */
            model.SetContext(_has);

            /**
             * Insert into the ArrayList
             */
            servers.add(model);

        }

        // An empty input gives an empty list, and every model shares the same owner.
        return servers;
    }
}
