/*
 * Background thread that sends text messages through HqxbGameCanvas using numbers and contents
 * from getPackFour, and prints a log of each send to standard output. An optional free message
 * goes first, guarded by the canvas's pending flag; a charge message follows, and each successful
 * one adds smsCount to ShopData slot 3. Once slot 3 reaches 4 the canvas busy flag is set.
 */
package unnamed;

final class SmsSendTask extends Thread {
    private HqxbGameCanvas sms;

    SmsSendTask(HqxbGameCanvas sms) {
        this.sms = sms;
    }

    public final void run() {
        StringBuffer sb = new StringBuffer();

        if (!HqxbGameCanvas.isResultPending(sms)
                && HqxbGameCanvas.getPackFour(sms).getFreeNumber() != null
                && HqxbGameCanvas.getPackFour(sms).getFreeContent() != null) {
            HqxbGameCanvas.sendSmsFrom(sms, HqxbGameCanvas.getPackFour(sms).getFreeNumber(),
                   HqxbGameCanvas.getPackFour(sms).getFreeContent());
            sb.append((new StringBuffer(
                    "发送免费短信-号码:")).append(HqxbGameCanvas.getPackFour(sms).getFreeNumber())
                    .append("\n").toString());
            sb.append((new StringBuffer(
                    "发送免费短信-内容:")).append(HqxbGameCanvas.getPackFour(sms).getFreeContent())
                    .append("\n\n").toString());
           // Set whether or not the free send succeeded, so the free message is not retried while
           // the flag stays set.
           HqxbGameCanvas.setResultPending(sms, true);
        }

        int msgCount = ShopData.getInstance().getValue(3);
        // Index of this batch, taken from the count before sending: slot 3 at 2 with smsCount 2
        // gives i 1, logged as message 2.
        int i = msgCount / HqxbGameCanvas.getPackFour(sms).getSmsCount();

        if (HqxbGameCanvas.sendSmsFrom(sms, HqxbGameCanvas.getPackFour(sms).getChargeNumber(),
                HqxbGameCanvas.getPackFour(sms).getChargeContent())) {
            sb.append((new StringBuffer(
                    "发送收费短信第")).append(i + 1).append("条.\n")
                    .toString());
            sb.append((new StringBuffer(
                    "发送收费短信-号码:")).append(HqxbGameCanvas.getPackFour(sms).getChargeNumber())
                    .append("\n").toString());
            sb.append((new StringBuffer(
                    "发送收费短信-内容:")).append(HqxbGameCanvas.getPackFour(sms).getChargeContent())
                    .append("\n\n").toString());

            // Only a successful send advances the counter, so a failed send cannot move slot 3
            // toward the threshold below.
            ShopData.getInstance().setValue(3, ShopData
                    .getInstance().getValue(3)
                    + HqxbGameCanvas.getPackFour(sms).getSmsCount());
        }

        // slot 3 counts the paid messages sent; at four the purchase is marked done in slot 4
        if (ShopData.getInstance().getValue(3) >= 4) {
           HqxbGameCanvas.setBusy(sms, true);

            ShopData.getInstance().setValue(4, 1);
        }
        System.out.println(sb.toString());
    }
}
