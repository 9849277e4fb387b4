/*
 * Binds each PaymentDetails to a row_view_ticket row: the stations go through the ticket_stations
 * format, and the fare and transaction date through ticket_detail. Each bind installs a click
 * listener that captures that row's ticket, and a tap passes it to the ValidateTicket given at
 * construction.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.PaymentDetails;
import bbsr.crut.mobus.tracker.R;

/**
 * The user's tickets, one row each; a tap hands the ticket to ValidateTicket.
 */
public class ViewTicketAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PaymentDetails> tickets;
    private final ValidateTicket validateTicket;

    public interface ValidateTicket {
        void validate(PaymentDetails paymentDetails);
    }

    /**
     * validateTicket must be non-null, because every row tap calls it without a check.
     */
    public ViewTicketAdapter(Context context, ArrayList<PaymentDetails> tickets, ValidateTicket validateTicket) {
        this.context = context;
        this.tickets = tickets;
        this.validateTicket = validateTicket;
    }

    @Override
    public int getCount() { return tickets.size(); }

    @Override
    public Object getItem(int position) { return tickets.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_view_ticket, parent, false);
        // Final so the click listener below can capture it. The listener is replaced on every
        // bind, so a recycled row validates the ticket it now shows, not an earlier one.
        final PaymentDetails ticket = tickets.get(position);
        ((TextView) row.findViewById(R.id.txtTicketStations)).setText(context.getString(R.string.ticket_stations, ticket.getFromStation(), ticket.getToStation()));
        ((TextView) row.findViewById(R.id.txtTicketDetail)).setText(context.getString(R.string.ticket_detail, ticket.getTotalFare(), ticket.getTransactionDate()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateTicket.validate(ticket);
            }
        });
        return row;
    }
}
