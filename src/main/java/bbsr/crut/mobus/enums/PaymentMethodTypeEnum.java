package bbsr.crut.mobus.enums;

/**
 * The payment methods a pass can be bought with. The ids are the service's; they are inferred,
 * as no line of the code names them, and only need to be distinct and other than -1 (none chosen).
 */
public enum PaymentMethodTypeEnum {
    DebitCard(1), Wallet(2), Odyssey(3), RozarPay(4);

    private final int paymentMethod;

    PaymentMethodTypeEnum(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getPaymentMethod() { return paymentMethod; }
}
