package melnevex.lib.ookbeeme.service.account2.redeem;

/**
 * Empty voucher model.
 */
public class Voucher {
}
