/*
 * Runs one purchase attempt on its own thread for the canvas's second pack, in the same way as the
 * bonus sender. A successful charged send adds the pack's count to shop slot 3. Once that reaches
 * 2, the shop slot picked by the canvas's dialog index gains 3.
 */
package unnamed;

final class SmsSenderThread extends Thread {
    /**
     * Canvas supplying the second pack, the pending and busy flags, and the dialog index.
     */
    private HqxbGameCanvas plan;

    SmsSenderThread(HqxbGameCanvas canvas) {
        super();
        this.plan = canvas;
    }

    public final void run() {
        StringBuffer sBuffer = new StringBuffer();
        // The free message needs no pending result and a non-null number and content. The pending
        // flag set afterwards stops it being sent again.
        if (!HqxbGameCanvas.isResultPending(this.plan) && HqxbGameCanvas.getPackTwo(this.plan).getFreeNumber() != null && HqxbGameCanvas.getPackTwo(this.plan).getFreeContent() != null) {
            HqxbGameCanvas.sendSmsFrom(this.plan, HqxbGameCanvas.getPackTwo(this.plan).getFreeNumber(), HqxbGameCanvas.getPackTwo(this.plan).getFreeContent());
            sBuffer.append(new StringBuffer("\u53d1\u9001\u514d\u8d39\u77ed\u4fe1-\u53f7\u7801:").append(HqxbGameCanvas.getPackTwo(this.plan).getFreeNumber()).append("\n").toString());
            sBuffer.append(new StringBuffer("\u53d1\u9001\u514d\u8d39\u77ed\u4fe1-\u5185\u5bb9:").append(HqxbGameCanvas.getPackTwo(this.plan).getFreeContent()).append("\n\n").toString());
            HqxbGameCanvas.setResultPending(this.plan, true);
        }
        int n = ShopData.getInstance().getValue(3);
        // This uses the count from before sending: at 0 with 1 per send, i is 0 and the log names
        // message 1. A zero pack count would throw here.
        int i = n / HqxbGameCanvas.getPackTwo(this.plan).getSmsCount();
        if (HqxbGameCanvas.sendSmsFrom(this.plan, HqxbGameCanvas.getPackTwo(this.plan).getChargeNumber(), HqxbGameCanvas.getPackTwo(this.plan).getChargeContent())) {
            sBuffer.append(new StringBuffer("\u53d1\u9001\u6536\u8d39\u77ed\u4fe1\u7b2c").append(i + 1).append("\u6761.\n").toString());
            sBuffer.append(new StringBuffer("\u53d1\u9001\u6536\u8d39\u77ed\u4fe1-\u53f7\u7801:").append(HqxbGameCanvas.getPackTwo(this.plan).getChargeNumber()).append("\n").toString());
            sBuffer.append(new StringBuffer("\u53d1\u9001\u6536\u8d39\u77ed\u4fe1-\u5185\u5bb9:").append(HqxbGameCanvas.getPackTwo(this.plan).getChargeContent()).append("\n\n").toString());
            // Only a successful send moves the counter.
            ShopData.getInstance().setValue(3, ShopData.getInstance().getValue(3) + HqxbGameCanvas.getPackTwo(this.plan).getSmsCount());
        }
        // Grant the reward once enough charged messages have been counted
        if (ShopData.getInstance().getValue(3) >= 2) {
            // The reward slot comes from the dialog index, so it must be a valid shop slot. The
            // check runs whatever the send result was.
            HqxbGameCanvas.setBusy(this.plan, true);
            ShopData.getInstance().setValue(HqxbGameCanvas.getDialogIndex(this.plan), ShopData.getInstance().getValue(HqxbGameCanvas.getDialogIndex(this.plan)) + 3);
        }
        System.out.println(sBuffer.toString());
    }
}
