/*
 * Reconciles locally stored pending transactions with the server. It reads the rows of
 * tbl_transaction whose column at index 6 of the table definition equals "0" and joins their
 * column-1 ids into the comma-separated t_ids. It posts those ids as an encoded JSON field to
 * checkTransaction, then handles each returned item. Status "1" deletes the row and adds its coins
 * to a total, and status "-1" sets column 6 to "-1". The db, pendingTransCursor and t_ids fields
 * carry state from the database pass to the server pass.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.HashGeneratorUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckTransactionOperationTask extends BaseAsyncTask<Void>{

    /**
     * Queried only while null, so the database pass runs a query only if no cursor is held yet.
     */
    private Cursor pendingTransCursor = null;
    private DataBase db;
    /**
     * Collects the comma-joined ids during the database pass, and checkTransactionStatusOnServer
     * sends them.
     */
    private String t_ids = "";

    public CheckTransactionOperationTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback){
        super(context, tellalinConfig, taskCallback);
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        return checkTransactionStatusOnDatabase();
    }

    private TaskResult checkTransactionStatusOnDatabase(){
        Logger.e("checkTransactionStatusOnDatabase called");
        // The connection opens lazily here and is closed in both branches below before any server
        // call.
        if(db == null){
            db = new DataBase(context);
            db.open();
        }
        if (this.pendingTransCursor == null){
            Logger.e("when pending transaction cursor [c] is null");
            // The rows whose column at index 6 equals "0" are the ones handled as pending.
            this.pendingTransCursor = db.query("tbl_transaction", DataBase.INT_TRANSACTION, DataBase.tables[DataBase.INT_TRANSACTION][6] + "=?",
                    new String[]{"0"}, null, null, null);
        }
        if (null != this.pendingTransCursor && pendingTransCursor.getCount() != 0) {
            if(Logger.getShouldLog()){
                // dumpCursor prints every row, so it runs only when logging is on.
                DatabaseUtils.dumpCursor(pendingTransCursor);
            }
            if (pendingTransCursor.moveToFirst())
            {
                do
                {
                    Logger.e("getting data from cursor");
                    // Column 1 holds the transaction id, the same column that
                    // updateTransactionTable matches rows on.
                    String t_id = pendingTransCursor.getString(1);
                    t_ids += t_id + ",";
                    Logger.e("processing pending t_id "+t_id);
                }
                while (pendingTransCursor.moveToNext());
            }
            // After the do-while, the cursor stands past its last row, so the database closes
            // here. Later row changes go through updateTransactionTable's own connection.
            if (pendingTransCursor.isAfterLast()) {
                if (db != null){
						/* All pending rows have been read,
						 * close the database connection
						 */
                    db.close();
                }
            }
            if(pendingTransCursor != null){
                pendingTransCursor.close();
            }

            if(TellalinUtils.hasValue(t_ids)){
                // For example, ids "a" and "b" build "a,b,", and cutting at the last comma leaves
                // "a,b".
                int index = t_ids.lastIndexOf(",");
                if(index != -1){
                    t_ids = t_ids.substring(0, index);
                }
            }

            return checkTransactionStatusOnServer();
        }else{
            // With no pending rows no server request is made, and the cursor and database close.
            if (pendingTransCursor != null) {
                pendingTransCursor.close();
            }
            db.close();
            // Failure here means nothing was pending, not that the server refused anything.
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"No pending coins available"});
        }
    }

    private TaskResult checkTransactionStatusOnServer(){
        int total_coins = 0;
        List<String> confirmedIds = new ArrayList<>();
        try
        {
            JSONObject innerJson = new JSONObject();
            // The payload is {"t_ids":"a,b"}, and its encoded form becomes the single fields
            // parameter.
            innerJson.put("t_ids", t_ids);
            Logger.e("checkTransactionStatusOnServer request "+ innerJson.toString());
            String fieldsEncodedValue = null;
            try
            {
                fieldsEncodedValue = HashGeneratorUtils.getEncodedValue(innerJson.toString());
            }
            catch (Throwable t)
            {
                // On encoding failure fieldsEncodedValue stays null, so no request is sent, the
                // item list stays empty and the method returns failure.
                Logger.printStackTrace("CheckTransactionOperationTask Encoding Failed ... retry ...", t);
            }

            StringBuilder postDataBuilder = new StringBuilder();
            HttpUtils.appendRequestParam(postDataBuilder, "fields=", fieldsEncodedValue);
            List<String[]> transactionItems = new ArrayList<>();
            if (null != fieldsEncodedValue)
            {
                Logger.i("CheckTransactionOperationTask Request:" + "https://www.offers.example/mobile/checkTransaction?" + postDataBuilder.toString());
                String response = HttpUtils.reqPostORPut("https://www.offers.example/mobile/checkTransaction?", postDataBuilder.toString(), RequestMethodType.POST, context);
                if (TellalinUtils.hasValue(response))
                {
                    // Each parsed item is read as [status, coins, transactionId]. An item shorter
                    // than three elements throws into the outer catch, which keeps the coins
                    // totalled so far.
                    transactionItems = Parser.parseTransaction(response, this.context, tellalinConfig);
                }
            }

            for (String[] transactionItem:transactionItems) 
            {
                String transactionStatus = transactionItem[0];
                String coins = transactionItem[1];
                String transactionId = transactionItem[2];

                switch(transactionStatus){
                    case "1":
                        int receivedCoins = 0;
                        try
                        {
                            // Non-numeric coins count as 0, but the id is still confirmed and its
                            // row is still deleted.
                            receivedCoins = Integer.parseInt(coins);
                        }
                        catch (NumberFormatException e)
                        {
                            Logger.printStackTrace("CheckTransactionOperationTask Error while parsing coins ", e);
                        }
                        // For example, the items ("1","5","x") and ("1","abc","y") give a total of
                        // 5 and the confirmed ids "x,y".
                        total_coins += receivedCoins;
                        confirmedIds.add(transactionId);
                        Logger.e("CheckTransactionOperationTask "+coins);
                        updateTransactionTable(this.context, transactionId, TransactionAction.DELETE);
                        break;
                    case "-1":
                        // Setting column 6 to "-1" takes the row out of the pending query. A
                        // status other than "1" or "-1" leaves the row at "0", so it is checked
                        // again on the next run.
                        updateTransactionTable(this.context, transactionId, TransactionAction.UPDATE);
                        break;
                    default:
                        break;
                }
            }

        }
        catch (Exception ex)
        {
            Logger.printStackTrace(ex);
        }

        // Zero total coins, including when every confirmed item held 0 coins, reports failure;
        // otherwise success carries the total and the comma-joined confirmed transaction ids.
        return (total_coins == 0) ? new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{" put msg here"}) : new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{Integer.toString(total_coins), TextUtils.join(",", confirmedIds)});
    }

    private enum TransactionAction{
        UPDATE,
        DELETE
    }

    /**
     * Opens its own DataBase on each call and closes it in finally, independent of the instance's
     * connection. Failures are only logged, so a row that failed to change stays as it was.
     */
    private static void updateTransactionTable(Context context, String tID, TransactionAction action){
        DataBase db = null;
        try
        {
            Logger.e("updateTransactionTable");
            db = new DataBase(context);
            db.open();

            if(action == TransactionAction.UPDATE){
                // Rows are matched by transaction id in column 1, so every row sharing that id is
                // changed.
                db.update("tbl_transaction", new String[]{DataBase.tables[DataBase.INT_TRANSACTION][6]}, new String[]{"-1"}, DataBase.tables[DataBase.INT_TRANSACTION][1]+"=? ", new String[]{tID});
            }else {
                db.delete("tbl_transaction", DataBase.tables[DataBase.INT_TRANSACTION][1] + "=? ", new String[]{tID});
            }
        }
        catch (Exception e)
        {
            Logger.printStackTrace(e);
        } finally{
            if(db != null)
                db.close();
        }
    }


}
