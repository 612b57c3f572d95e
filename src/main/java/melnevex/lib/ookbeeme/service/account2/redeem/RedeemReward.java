package melnevex.lib.ookbeeme.service.account2.redeem;

/**
 * Empty model for a redeem reward.
 *
 */
public class RedeemReward {
}
