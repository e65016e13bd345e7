/*
 * Robolectric unit tests for the weighing protocol code, run without the app base class. They
 * check the CRC of a captured binary record and the acknowledgement that two builder classes make
 * from it. They decode the record into a Lift with weights, tag, position, date and error flags,
 * and detect a repeated sequence. They also parse text transaction lines and write lifts to a JSON
 * file. Most tests start from WeighingTest.FRAME_39 and edit single bytes where they need a
 * variant.
 */
package com.ixdarix.DatasetBinJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdarix.Common.Driver;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.LiftWriter;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;
import com.ixdarix.DatasetBinJobs.Weighing.models.AcknowledgementBuilder;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Weighing.models.LiftBuilder;
import com.ixdarix.DatasetBinJobs.Weighing.models.VWS.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeighingProtocolTest {

    private static byte[] frame() {
        // Decoded from the shared hex constant on each call, so tests can edit the result.
        return TerbergHelper.hexStringToByteArray(WeighingTest.FRAME_39);
    }

    private static Lift lift(byte[] frame) {
        // Builds a Lift with the record's weighing fields decoded.
        return new LiftBuilder(frame).addTerbergData().build();
    }

    @Test
    public void crcAcceptsRecordsAndRejectsAlteredOnes() {
        assertTrue(TerbergHelper.isCrcValid(frame()));
        byte[] altered = frame();
        // Flipping one bit of the payload must make the CRC check fail.
        altered[20] ^= 1;
        assertFalse(TerbergHelper.isCrcValid(altered));
        // The CRC of empty input is 0.
        assertEquals(0, TerbergHelper.crc16(new byte[0]));
    }

    @Test
    public void acknowledgementEchoesTheSequence() {
        assertEquals("24544d5f496e640039010900000510", new AcknowledgementBuilder(frame()).build().getHex());
        // The two acknowledgement builders in different packages must produce identical bytes for
        // the same record.
        assertEquals("24544d5f496e640039010900000510",
                new com.ixdarix.DatasetBinJobs.Terberg.bluetooth.AcknowledgementBuilder(frame()).build().getHex());
    }

    @Test
    public void terbergRecordGivesTheLift() {
        Lift lift = lift(frame());
        assertEquals(30.0, lift.net, 0.001);
        assertEquals(80.0, lift.gross, 0.001);
        assertEquals(50.0, lift.tare, 0.001);
        assertEquals("0040000011a17bfe", lift.tag);
        assertEquals("Lifter 1 (combined)", lift.lifter);
        assertEquals(53.19137, lift.latitude, 0.0001);
        assertEquals(-4.06294, lift.longitude, 0.0001);
        Calendar date = Calendar.getInstance();
        date.setTime(lift.date);
        assertEquals(2019, date.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, date.get(Calendar.MONTH));
        assertEquals(6, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, lift.blacklisted);
        assertEquals(0, lift.invalid);
    }

    @Test
    public void coordinateFieldsKeepTheirLeadingZeros() {
        byte[] frame = frame();
        frame[7 + 32] = 0x05;   // latitude minutes 11.0521
        frame[7 + 35] = 0x01;   // longitude degrees 104
        frame[7 + 38] = 0x07;   // longitude minutes 03.0761
        Lift lift = lift(frame);
        // Degrees plus minutes divided by 60; the leading zero digits set above must be kept, so
        // 03.0761 minutes gives 104 + 3.0761/60 rather than a shortened value.
        assertEquals(53 + 11.0521 / 60, lift.latitude, 0.000001);
        // Longitude comes out negative, as in the unedited record's -4.06294.
        assertEquals(-(104 + 3.0761 / 60), lift.longitude, 0.000001);
    }

    @Test
    public void duplicateSequenceIsNotNew() {
        // The last sequence number is static state in the helper, so it is cleared first to keep
        // other tests from affecting this one.
        TerbergHelper.setLastSequenceNumber(null);
        Lift lift = lift(frame());
        assertTrue(TerbergHelper.liftIsNew(lift));
        // Once the lift's sequence bytes are remembered, an identical record counts as not new.
        TerbergHelper.setLastSequenceNumber(lift.getSequenceBytes());
        assertFalse(TerbergHelper.liftIsNew(lift(frame())));
    }

    @Test
    public void tagAndWeightErrorsFlagTheLift() {
        byte[] frame = frame();
        frame[7 + 14] = 1;      // tag blacklisted
        frame[7 + 21] = 2;      // weight error
        // Editing payload bytes breaks the CRC, so it is recomputed and written to bytes 48 and 49
        // to keep the record valid.
        byte[] crc = TerbergHelper.crc16OfLift(frame);
        frame[48] = crc[0];
        frame[49] = crc[1];
        assertTrue(TerbergHelper.isCrcValid(frame));
        Lift lift = lift(frame);
        assertEquals(1, lift.blacklisted);
        // A weight error marks the lift invalid, stored as 1.
        assertEquals(1, lift.invalid);
    }

    @Test
    public void vwsTransactionGivesTheLift() {
        // A line with a space before the weight and a kg suffix still parses, giving net 125.5 and
        // tag ABC123.
        Transaction transaction = new Transaction("$GPVWS,T,12,M,L1,ABC123, 125.5kg,500.0kg,0846,060619*5A");
        Lift lift = transaction.toLift();
        assertEquals(12, transaction.sequenceNumber);
        assertEquals(125.5, lift.getNet(), 0.001);
        assertEquals("ABC123", lift.getTag());
        Calendar date = Calendar.getInstance();
        date.setTime(lift.date);
        assertEquals(Calendar.JUNE, date.get(Calendar.MONTH));
        assertEquals(8, date.get(Calendar.HOUR_OF_DAY));
        // Without the kg suffix, the net weight parses as 0.
        assertEquals(0.0, new Transaction("$GPVWS,T,13,M,L1,ABC123,125.5,500,0846,060619").getNet(), 0.001);
    }

    @Test
    public void liftWriterSavesTheVehiclesWeighings() throws Exception {
        Driver driver = new Driver();
        driver.CompanyId = 3;
        // The test compares CompanyId in the written JSON with the static driver's, so a driver
        // with company 3 is set first.
        BinJobManager.Driver = driver;
        String path = LiftWriter.writeLifts(RuntimeEnvironment.getApplication(), List.of(lift(frame())), "CX19 ABC");
        String json = new String(Files.readAllBytes(Paths.get(path)));
        // The JSON starts with the registration passed in and the lift's sequence number.
        assertTrue(json, json.startsWith("{\"vehicleWeighings\":[{\"VehicleReg\":\"CX19 ABC\",\"SequenceNumber\":57,"));
        assertTrue(json, json.contains("\"Net\":30.0") && json.contains("\"CompanyId\":" + BinJobManager.getDriver().CompanyId));
    }
}
