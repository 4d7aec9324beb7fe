package com.ixvaza.pwleagues.data.model;

/**
 * Holds the two players' stats side by side; both fields stay null until their setters are called.
 */
public class Comparison extends ModelResult {
	PlayerStats player1;
	PlayerStats player2;

	/**
	 * Sets the statics of the first player
	 * 
	 * @param player1
	 */
	public void setPlayer1(PlayerStats player1) {
		this.player1 = player1;
	}

	/**
	 * Sets the statics of the second player.
	 * 
	 * @param player2
	 */
	public void setPlayer2(PlayerStats player2) {
		this.player2 = player2;
	}

	/**
	 * Gets the statics of the first player to compare.
	 * 
	 * @return player1
	 */
	public PlayerStats getPlayer1() {
		return player1;
	}

	/**
	 * Gets the statics of the second player to compare
	 * 
	 * @return player2
	 */
	public PlayerStats getPlayer2() {
		return player2;
	}

}
