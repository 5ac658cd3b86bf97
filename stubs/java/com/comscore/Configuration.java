// Plain stand-in for the comScore SDK's configuration, which is not served; written from the
// app's call in ZDNetApp. It keeps the publisher configurations added to it.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    public final List<PublisherConfiguration> clients = new ArrayList<PublisherConfiguration>();

    public void addClient(PublisherConfiguration client) {
        clients.add(client);
    }
}
