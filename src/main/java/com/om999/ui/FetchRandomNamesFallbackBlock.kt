/*
 * Adds a fixed list of twenty names to cachedNames and starts the notification cycle; unlike
 * fetchRandomNamesBlock, it appends without clearing first.
 */
package com.om999.ui

internal suspend fun WithdrawFundsActivity.fetchRandomNamesFallbackBlock() {
    cachedNames.addAll(listOf(
        "Rahul S.", "Priya Patel", "Amit K.", "Sneha Gupta",
        "Vikram Singh", "Anjali V.", "Rajesh Y.", "Pooja Joshi",
        "Suresh R.", "Kavita M.", "Deepak Nair", "Meera D.",
        "Rohit Sharma", "Neha G.", "Arjun P.", "Divya Kapoor",
        "Karan M.", "Ritu Singh", "Manish T.", "Swati Jain"
    ))
    startNotificationCycle()
}
