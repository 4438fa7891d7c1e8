/*
 * Summarizes one month of money flow: posted and pending transactions plus income, expense, saved
 * and unallocated totals in cents. fromJSON replaces the posted list but appends pending entries.
 * hasNoTransactions checks the server-sent count rather than the list sizes, so it can disagree
 * with getTotalTransactionsSize.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.network.Decoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyTransactions {
    public List<Transaction> transactions = new ArrayList<>();
    public List<PendingTransaction> pending = new ArrayList<>();
    public double incomeTotal=0d, expenseTotal=0d,savedTotal=0d,leftToAllocate=0d;

    public long transactionCount=0;

    /**
     * Uses transactionCount from the server, so it can be false while both lists are empty.
     */
    public boolean hasNoTransactions() {
        /*
        Is true only if transaction count is 0
         */
        if (transactionCount == 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getTotalTransactionsSize(){
        // Counts only the loaded lists, posted plus pending.
        return transactions.size()+pending.size();
    }

    public void fromJSON(JSONObject parent) throws JSONException {
        // Read first, so a missing "transactions" array throws before any count or total changes.
        JSONArray transactionsJSON = parent.getJSONArray("transactions");

        this.transactionCount = Decoder.getLong(parent,"transaction_count");
        this.incomeTotal=Decoder.getLong(parent,"income_total")* 0.01;
        this.expenseTotal = Decoder.getLong(parent,"expense_total")* 0.01;
        this.savedTotal=Decoder.getLong(parent,"saved_total")* 0.01;
        // Example: left_to_allocate 4550 becomes 45.5.
        this.leftToAllocate=Decoder.getLong(parent,"left_to_allocate")* 0.01;

        this.transactions = new ArrayList<>();
        for (int j = 0; j < transactionsJSON.length(); j++) {
            JSONObject transactionJSON = (JSONObject)transactionsJSON.get(j);
            Transaction transaction = new Transaction();
            transaction.fromJSON(transactionJSON);
            this.transactions.add(transaction);
        }

        //pending
        if (parent.has("pending")) {
            JSONArray pendingsJSON = parent.getJSONArray("pending");
            for (int j = 0; j < pendingsJSON.length(); j++) {
                JSONObject pendingJSON = (JSONObject)pendingsJSON.get(j);
                PendingTransaction pendingTransaction = new PendingTransaction();
                pendingTransaction.fromJSON(pendingJSON);
                this.pending.add(pendingTransaction);
            }
        }

    }
}
