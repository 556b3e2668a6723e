/*
 * The work the splash runs at start-up: it opens the database, so that it is ready when the main
 * window is built.
 */
package telbelix;

import telbelix.com.DBM;

public class DataThread extends Thread {

    @Override
    public void run() {
        DBM.getEntityManager();
    }
}
