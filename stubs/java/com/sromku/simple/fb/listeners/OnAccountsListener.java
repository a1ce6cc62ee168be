// Stand-in for simple-fb's OnAccountsListener (com.sromku.simple.fb.listeners), which no registry serves.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Account;

import java.util.List;

public abstract class OnAccountsListener extends OnActionListener<List<Account>> {
}
