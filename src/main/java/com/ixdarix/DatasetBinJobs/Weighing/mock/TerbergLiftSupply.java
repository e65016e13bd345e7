/*
 * Lazily created singleton that holds two stacks of test data. One stack holds hex-encoded lift
 * records and the other holds ten-digit tag strings. takeLift and takeTag pop in last-in,
 * first-out order and refill their stack whenever it is empty, so callers can take from them
 * indefinitely. The constructor fills only the lift stack, and the tag stack is first filled on
 * the first takeTag call. addLiftsToDatabase drains the lift stack in one pass. It stores every
 * new valid lift in the database and hands the batch to LiftWriter.
 */
package com.ixdarix.DatasetBinJobs.Weighing.mock;

import android.app.Application;

import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.LiftWriter;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Weighing.models.LiftBuilder;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class TerbergLiftSupply {

    Stack<String> liftSupply = new Stack<>();
    Stack<String> tagSupply = new Stack<>();
    public static TerbergLiftSupply instance;
    public Application application;

    /**
     * Only the Application passed on the first call is kept. Later calls return the existing
     * instance and ignore their argument.
     */
    public static TerbergLiftSupply getInstance(Application application) {
        if (instance == null) {
            instance = new TerbergLiftSupply(application);

        }
        return instance;
    }

    public TerbergLiftSupply(Application application) {
        this.application = application;
        populateLiftSupply();
    }

    public void addLiftsToDatabase() {
        List<Lift> lifts = new ArrayList<>();
        String hexLift = "";
        // The loop runs while the stack has records, so takeLift never refills it here. Starting
        // from a full stack, it processes all eleven records once.
        while (!liftSupply.isEmpty()) {
            hexLift = takeLift();
            try {
                byte[] liftRaw = TerbergHelper.hexStringToByteArray(hexLift);
                // A record is skipped if it has 5 bytes or fewer or fails the CRC check. Any
                // exception while decoding or building is swallowed, and the loop moves on to the
                // next record.
                if (liftRaw.length > 5 && TerbergHelper.isCrcValid(liftRaw)) {

                    try {
                        TerbergConnection.getCurrentDevice().getName();
                    } catch (Exception e) {
                    }

                    Lift lift = new LiftBuilder(liftRaw).addTerbergData().addReg("TEST_REG").addAddress(application).build();
                    if (!lift.getTag().contains("bf80450")) {
                        lift.getTag().contains("bf2b6c2");
                    }
                    // Only lifts that TerbergHelper reports as new are stored. Each stored lift
                    // also moves the last sequence number forward before the next record is
                    // checked.
                    if (TerbergHelper.liftIsNew(lift)) {
                        TerbergHelper.setLastSequenceNumber(lift.getSequenceBytes());

                         lifts.add(lift);
                         Injection.provideDatabaseManager().addLift(lift);

                    }
                }
            } catch (Exception e) {
            }
        }
        // Called even when no lift was new, so LiftWriter may receive an empty list. The label
        // "aaa" is passed unchanged.
        LiftWriter.writeLifts(application, lifts, "aaa");

    }

    /**
     * The stack pops the last pushed record first, so the final record here is returned first and
     * the first record here last. This method adds records without clearing the stack, so calling
     * it on a non-empty stack leaves duplicates.
     */
    public void populateLiftSupply() {
        liftSupply.push("24544d5f496e64009901070023777cf3d000000200030000000001c20b031a06120c1d3808525992394e000259394857f01e");

        liftSupply.push("24544d5f496e640038010700230040000011a17bfe030000000000000502060613082e0100531148214e0004037761575438");
        liftSupply.push("24544d5f496e640039010700230040000011a17bfe03012c032001f40003060613082e1210531148214e00040377615704ee");
        liftSupply.push("24544d5f496e640040010700230040000011a1300a03041a05dc01c200031705130a101510531034204e0004085831570058");
        liftSupply.push("24544d5f496e64003f01070023004000000bfacd400302ee04b001c200031705130a0f3110531034324e000408583757fd78");

        liftSupply.push("4d5f496e64001401070023004000000bf278b80300cd013b006e000108011408031618532974654e00023078475792d0");

        liftSupply.push("24544d5f496e64007701070023000000000000000005004b00a0005500010801140c081c18521071744e000213927357a3ef");
        liftSupply.push("544d5f496e640072010700230000000103cb9f0503003700b4007d00010801140c061318521067404e00021396365780f3");
        liftSupply.push("24544d5f496e64006b01070023000000010502e57803005500d7008200010801140c032218521064294e00021398655724f0");
        liftSupply.push("544d5f496e64006c01070023000000000000000005003700af007800010801140c040318521064294e000213986557482d");
        liftSupply.push("24544d5f496e64006d010700230000000000000000050019006e005500010801140c041c18521064994e000213983057a21c");

    }

    /**
     * Not called by the constructor. takeTag fills the stack on first use, and the last tag pushed
     * here, "5884727009", comes out first.
     */
    public void populateTagSupply() {
        tagSupply.push("4010497835");
        tagSupply.push("4442082282");
        tagSupply.push("0769772731");
        tagSupply.push("7221128300");
        tagSupply.push("1832649398");
        tagSupply.push("3035708356");
        tagSupply.push("0104187197");
        tagSupply.push("2428218501");
        tagSupply.push("5920996265");
        tagSupply.push("5884727009");
    }

    /**
     * Refills before popping, so the twelfth call after construction returns the last-pushed
     * record again.
     */
    public String takeLift() {
        if (liftSupply.isEmpty()) {
            populateLiftSupply();
        }

        String out = liftSupply.pop();
        if (out == null) {
            out = liftSupply.pop();
        }
        return out;
    }

    /**
     * The first call fills the stack, and every eleventh call after that refills it and restarts
     * from "5884727009".
     */
    public String takeTag() {
        if (tagSupply.isEmpty()) {
            populateTagSupply();
        }

        String out = tagSupply.pop();
        if (out == null) {
            out = tagSupply.pop();
        }
        return out;
    }
}
