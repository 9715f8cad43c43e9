// Stand-in for the game's ad SDK: the reward callback it calls after a rewarded video.
package gamelib.api;

public interface IRewardCall {
    void onReward(boolean done, String item);
}
