/*
 * Feeds the coin-pack list from a fixed catalogue of six packs built in code, each drawn as a row
 * with its paid coin count, its bonus coins and its price label. Rows read packs by position from
 * the coinsPack list, which getAllCoinsPack builds anew on every call. getCoinsPackById finds a
 * pack in such a list by its store identifier.
 */
package com.peldador.songify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CoinsAdapter extends BaseAdapter {
	
	Context _context;
	List<CoinPack> coinsPack;
	
	public CoinsAdapter(Context context) {
		_context =context;
		initDB();
	}
	
	@Override
	public int getCount() {
		return coinsPack != null ? coinsPack.size() : 0;
	}

	
	@Override
	public Object getItem(int position) {
		// Always null; callers take packs from coinsPack directly.
		return null;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CoinPack  cpack = coinsPack.get(position);

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.coins_row, parent, false);

		TextView coinsPackTitle = (TextView) rowView.findViewById(R.id.coinsPackTitle);
		TextView coinsFreeText = (TextView) rowView.findViewById(R.id.coinsFreeText);
		TextView buttonBuy = (TextView) rowView.findViewById(R.id.buttonBuy);
		
		// The title shows paid coins only: for Mini, 220 total minus 20 free gives "Mini Pack: 200
		// Coins", and the line below reads "No Ads + 20 Free!".
		coinsPackTitle.setText(cpack.getName() + " Pack: " + (cpack.getAmount()-cpack.getFreeAmount()) + " Coins");  
		coinsFreeText.setText("No Ads + " + cpack.getFreeAmount() +  " Free!");
		buttonBuy.setText(cpack.getPrice());
		return rowView;
	}

	public void initDB(){
		coinsPack = getAllCoinsPack();
	}
	
	public void reload() {
		// Clears the old list before initDB swaps in a new one from getAllCoinsPack, then tells
		// the list view to redraw.
		coinsPack.clear();
		initDB();
		notifyDataSetChanged();
	}

	/**
	 * Linear scan returning the first pack whose identifier equals id, or null when none does or
	 * the list is empty.
	 */
	public static CoinPack getCoinsPackById(String id,List<CoinPack>  coinsPack) {
		CoinPack cp = null;
    	int cnt = coinsPack.size();
    	for (int i =0 ; i < cnt ; i++) {
    		if(coinsPack.get(i).getIdentifier().equals(id)) {
    			cp = coinsPack.get(i);
    			break;
    		} 		
    	}
    	return cp;
    }
	
	public static List<CoinPack> getAllCoinsPack() {

		List<CoinPack> coinsPack = new ArrayList<CoinPack>();

		CoinPack cp= new CoinPack();
		cp.setName("Mini");
		// The amount is the total credited, free coins included; the row title subtracts the free
		// amount to show the paid part.
		cp.setAmount(220);
		cp.setIdentifier("sh.khu.songify.coins.min");
		cp.setVisible(true);
		cp.setFreeAmount(20);
		cp.setPrice("$2.99");
		coinsPack.add(cp);

		cp = new CoinPack();
		cp.setName("Small");
		cp.setAmount(440);
		cp.setIdentifier("sh.khu.songify.coins.small");
		cp.setVisible(true); 
		cp.setFreeAmount(60);
		cp.setPrice("$4.99");
		coinsPack.add(cp);

		cp = new CoinPack();
		cp.setName("Medium");
		cp.setAmount(920);
		cp.setIdentifier("sh.khu.songify.coins.medium");
		cp.setVisible(true);
		cp.setFreeAmount(140);
		cp.setPrice("$9.99");
		coinsPack.add(cp);

		cp = new CoinPack();
		cp.setName("Large");
		cp.setAmount(1920);
		cp.setIdentifier("sh.khu.songify.coins.large");
		cp.setVisible(true);
		cp.setFreeAmount(360);
		cp.setPrice("$19.99");
		coinsPack.add(cp);

		cp = new CoinPack();
		cp.setName("Pro");
		cp.setAmount(4880);
		cp.setIdentifier("sh.khu.songify.coins.pro");
		cp.setVisible(true); 
		cp.setFreeAmount(1100);
		cp.setPrice("$49.99");
		coinsPack.add(cp);

		cp = new CoinPack();
		cp.setName("Uber");
		cp.setAmount(10120);
		cp.setIdentifier("sh.khu.songify.coins.uber");
		cp.setVisible(true);
		cp.setFreeAmount(2200);
		cp.setPrice("$99.99");
		coinsPack.add(cp);

		return coinsPack;
	}
}
