// Stand-in for the Zooz payments SDK's ClientPaymentMethodDetails (com.zooz.common.client.ecomm.beans.client.beans),
// a proprietary jar no registry serves: the card a customer enters.
package com.zooz.common.client.ecomm.beans.client.beans;

public class ClientPaymentMethodDetails {

    private final String cardHolderName;
    private final String expirationMonth;
    private final String expirationYear;
    private final String cvvNumber;
    private final String cardNumber;
    private String userIdNumber;

    public ClientPaymentMethodDetails(String cardHolderName, String expirationMonth, String expirationYear,
                                      String cvvNumber, String cardNumber) {
        this.cardHolderName = cardHolderName;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cvvNumber = cvvNumber;
        this.cardNumber = cardNumber;
    }

    public void setUserIdNumber(String userIdNumber) {
        this.userIdNumber = userIdNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
