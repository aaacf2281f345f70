/*
 * Runs one purchase attempt on its own thread for the canvas's fourth pack: an optional free
 * message, then one charged message. A successful charged send adds the pack's message count to
 * shop slot 3. Once slot 3 reaches 4, the canvas is marked busy and shop slots 0, 1 and 2 each
 * gain 8. A log of what was sent is built up and printed at the end.
 */
package unnamed;

final class BonusSmsSenderThread extends Thread {
    /**
     * Canvas whose pack data, flags and send helper every step goes through.
     */
    private HqxbGameCanvas plan;

    BonusSmsSenderThread(HqxbGameCanvas canvas) {
        super();
        this.plan = canvas;
    }

    public final void run() {
        StringBuffer sBuffer = new StringBuffer();
        // The free message goes out only when no result is pending and the pack gives both a
        // number and content. Its send result is ignored, but the pending flag is then set, so
        // later runs skip it.
        if (!HqxbGameCanvas.isResultPending(this.plan) && HqxbGameCanvas.getPackFour(this.plan).getFreeNumber() != null && HqxbGameCanvas.getPackFour(this.plan).getFreeContent() != null) {
            HqxbGameCanvas.sendSmsFrom(this.plan, HqxbGameCanvas.getPackFour(this.plan).getFreeNumber(), HqxbGameCanvas.getPackFour(this.plan).getFreeContent());
            sBuffer.append(new StringBuffer("\u53d1\u9001\u514d\u8d39\u77ed\u4fe1-\u53f7\u7801:").append(HqxbGameCanvas.getPackFour(this.plan).getFreeNumber()).append("\n").toString());
            sBuffer.append(new StringBuffer("\u53d1\u9001\u514d\u8d39\u77ed\u4fe1-\u5185\u5bb9:").append(HqxbGameCanvas.getPackFour(this.plan).getFreeContent()).append("\n\n").toString());
            HqxbGameCanvas.setResultPending(this.plan, true);
        }
        int n = ShopData.getInstance().getValue(3);
        // Ordinal of this charged message, taken from the count before sending. With slot 3 at 2
        // and 2 per send, i is 1 and the log names message 2. The pack count must be nonzero or
        // this division throws.
        int i = n / HqxbGameCanvas.getPackFour(this.plan).getSmsCount();
        if (HqxbGameCanvas.sendSmsFrom(this.plan, HqxbGameCanvas.getPackFour(this.plan).getChargeNumber(), HqxbGameCanvas.getPackFour(this.plan).getChargeContent())) {
            sBuffer.append(new StringBuffer("\u53d1\u9001\u6536\u8d39\u77ed\u4fe1\u7b2c").append(i + 1).append("\u6761.\n").toString());
            sBuffer.append(new StringBuffer("\u53d1\u9001\u6536\u8d39\u77ed\u4fe1-\u53f7\u7801:").append(HqxbGameCanvas.getPackFour(this.plan).getChargeNumber()).append("\n").toString());
            sBuffer.append(new StringBuffer("\u53d1\u9001\u6536\u8d39\u77ed\u4fe1-\u5185\u5bb9:").append(HqxbGameCanvas.getPackFour(this.plan).getChargeContent()).append("\n\n").toString());
            // The counter grows only on a successful send, by the pack's count; for example, 2
            // plus 2 gives 4.
            ShopData.getInstance().setValue(3, ShopData.getInstance().getValue(3) + HqxbGameCanvas.getPackFour(this.plan).getSmsCount());
        }
        // Grant the bonus once enough charged messages have been counted
        if (ShopData.getInstance().getValue(3) >= 4) {
            // This check runs even when the send failed, and again on each later run while slot 3
            // stays at 4 or more.
            HqxbGameCanvas.setBusy(this.plan, true);
            ShopData.getInstance().setValue(0, ShopData.getInstance().getValue(0) + 8);
            ShopData.getInstance().setValue(1, ShopData.getInstance().getValue(1) + 8);
            ShopData.getInstance().setValue(2, ShopData.getInstance().getValue(2) + 8);
        }
        // The log is printed even when nothing was sent, in which case it is an empty line.
        System.out.println(sBuffer.toString());
    }
}
