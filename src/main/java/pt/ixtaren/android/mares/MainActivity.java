package pt.ixtaren.android.mares;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One screen for four tide times (HPPM, HPBM, HSPM, HSBM) and their heights (APPM, APBM, ASPM,
 * ASBM). The button computes the current height from these, and tapping a time field opens a
 * 24-hour picker.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private Button calc;
	private TextView res = null;
	private EditText hppm = null;
	private EditText hpbm = null;
	private EditText hspm = null;
	private EditText hsbm = null;
	
	private EditText appm = null;
	private EditText apbm = null;
	private EditText aspm = null;
	private EditText asbm = null;

	private SimpleDateFormat sdf = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
	    AdView adView = findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.setVisibility(View.VISIBLE);
	    adView.loadAd(adRequest);
	
        calc = findViewById(R.id.calc);
        calc.setOnClickListener(this);

        res = findViewById(R.id.res);
        res.setText("");
        
        hppm = findViewById(R.id.HPPM);
        // Clicks on the time fields open the picker, and the height fields have no listener.
        hppm.setOnClickListener(this);
        hppm.requestFocus();

        hpbm = findViewById(R.id.HPBM);
        hpbm.setOnClickListener(this);
                
        hspm = findViewById(R.id.HSPM);
        hspm.setOnClickListener(this);
        
        hsbm = findViewById(R.id.HSBM);
        hsbm.setOnClickListener(this);
        
        appm = findViewById(R.id.APPM);
        apbm = findViewById(R.id.APBM);
        aspm = findViewById(R.id.ASPM);
        asbm = findViewById(R.id.ASBM);
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// The picker opens at the current time unless a neighbouring tide time is filled in as HH:mm.
		Calendar c = Calendar.getInstance();
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		if (v.getId() == calc.getId()) {
			DecimalFormat df = new DecimalFormat("0.00");
			
			try {
				String resultado = df.format(calculaAltura());
				
				// -1 is the "no result" value, formatted with the same "0.00" in the device's locale.
				// A real computed height of exactly -1 would also be shown as an error.
				if(resultado != null && resultado.equals(df.format(-1))) {
					res.setText("Error!");
				} else {
					res.setText("");
					// sdf is only assigned inside calculaAltura, so that call on the line above
					// must run before this one.
					res.append("At " + sdf.format(new Date()) + " is:\n");
					res.append(resultado + " m");
				}
			} catch (ParseException e) {
				e.printStackTrace();
				res.setText("Error!");
			}
		} else if (v.getId() == hppm.getId()) {
			if(hpbm.getText() != null && hpbm.getText().toString().matches("\\d+:\\d+")) {
				// The picker is pre-set 6 hours away from the adjacent tide field, keeping the
				// same minutes.
				hour = (getHoras(hpbm)+18)%24;
				minute = getMinutos(hpbm);
			}
			// Launch Time Picker Dialog
			TimePickerDialog myTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Zero-padded "HH:mm" so the text parses with the "HH:mm" format used
							// in calculaAltura.
							hppm.setText(String.format("%02d",hourOfDay) + ":" + String.format("%02d",minute));
						}
					}, hour, minute, true);
			
			myTimePicker.setTitle("Select Time");
			myTimePicker.show();
		} else if (v.getId() == hpbm.getId()) {
			if(hppm.getText() != null && hppm.getText().toString().matches("\\d+:\\d+")){
				hour = (getHoras(hppm)+6)%24;
				minute = getMinutos(hppm);
			}
			// Launch Time Picker Dialog
			TimePickerDialog myTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							hpbm.setText(String.format("%02d",hourOfDay) + ":" + String.format("%02d",minute));
						}
					}, hour, minute, true);
			
			myTimePicker.setTitle("Select Time");
			myTimePicker.show();
		} else if (v.getId() == hspm.getId()) {
			if(hpbm.getText() != null && hpbm.getText().toString().matches("\\d+:\\d+")) {
				hour = (getHoras(hpbm)+6)%24;
				minute = getMinutos(hpbm);
			}
			// Launch Time Picker Dialog
			TimePickerDialog myTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							hspm.setText(String.format("%02d",hourOfDay) + ":" + String.format("%02d",minute));
						}
					}, hour, minute, true);
			
			myTimePicker.setTitle("Select Time");
			myTimePicker.show();
		} else if (v.getId() == hsbm.getId()) {
			if(hspm.getText() != null && hspm.getText().toString().matches("\\d+:\\d+")) {
				hour = (getHoras(hspm)+6)%24;
				minute = getMinutos(hspm);
			}
			// Launch Time Picker Dialog
			TimePickerDialog myTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							hsbm.setText(String.format("%02d",hourOfDay) + ":" + String.format("%02d",minute));
						}
					}, hour, minute, true);
			
			myTimePicker.setTitle("Select Time");
			myTimePicker.show();
		}
	}
	
	/**
	 * Expects "HH:mm" text. A field without ':' throws ArrayIndexOutOfBoundsException, and a
	 * non-number throws NumberFormatException.
	 */
	private int getMinutos(EditText et) {
		return Integer.parseInt(et.getText().toString().split(":")[1]);
	}

	private int getHoras(EditText et) {
		return Integer.parseInt(et.getText().toString().split(":")[0]);
	}
	
	/*
	 * Calcula a altura da maré no instante actual, usando somente as horas e alturas
	 * de preia-mar e baixa-mar indicadas nos EditText.
	 * Consoante o período em que o instante actual se encontra
	 * (primeira preia-mar -> primeira baixa-mar, segunda preia-mar -> segunda baixa-mar,
	 * ou primeira baixa-mar -> segunda preia-mar), a altura é dada por:
	 * 		ALT = (A + B)/2 + (A - B)/2 * cos(PI * (t / T))
	 * 	onde:
	 * 		A = altura no início do período
	 * 		B = altura no fim do período
	 * 		t = tempo decorrido desde o início do período
	 * 		T = duração do período
	 * Fora destes períodos, ou com dados inválidos, devolve -1.
	 */
	private double calculaAltura() throws ParseException {
		// If any time field is not "HH:mm", the ParseException reaches onClick, which prints it
		// and shows "Error!".
		sdf = new SimpleDateFormat("HH:mm");
		
		// especifica data para HORA da primeira preia mar
		Date horaPrimeiraPreiaMar = sdf.parse(hppm.getText().toString());
		
		// especifica data para HORA da primeira baixa mar
		Date horaPrimeiraBaixaMar = sdf.parse(hpbm.getText().toString());
		
		// especifica data para HORA da segunda preia mar
		Date horaSegundaPreiaMar = sdf.parse(hspm.getText().toString());
		
		// especifica data para HORA da segunda baixa mar
		Date horaSegundaBaixaMar = sdf.parse(hsbm.getText().toString());
		
		/*
		 * Tendo em conta que as horas dos EditText não têm associada a data 
		 * vamos colocar a hora do sistema na data 1970-Jan-01
		 */
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		
		// Only the date is moved to 1970-01-01 and the time of day is kept. The fields parsed with
		// "HH:mm" also fall on that day in the default time zone, so millisecond comparisons act
		// on time of day alone. Because of this, a period that crosses midnight never matches.
		c.set(1970, Calendar.JANUARY, 1);
		
		Date now = c.getTime();
		
		// H0/H0_1 are the heights at the start and end of the period containing now. t0/T0 are the
		// elapsed time and duration for the first two periods, and t1_0/T0_1 for the low-to-high
		// period.
		double H0 = 0, t0 = 0, T0 = 0;
		double H0_1 = 0, t1_0 = 0, T0_1 = 0;
		
		double altura = -1;
		
		try {
			if (now.getTime() >= horaPrimeiraPreiaMar.getTime() &&
				now.getTime() <= horaPrimeiraBaixaMar.getTime()
					) {
				H0 = Double.parseDouble(appm.getText().toString());
				H0_1 = Double.parseDouble(apbm.getText().toString());
				t0 = getTimeInDouble(now) - getTimeInDouble(sdf.parse(hppm.getText().toString()));
				T0 = getTimeInDouble(sdf.parse(hpbm.getText().toString())) - getTimeInDouble(sdf.parse(hppm.getText().toString()));
			} else if (now.getTime() >= horaSegundaPreiaMar.getTime() &&
				now.getTime() <= horaSegundaBaixaMar.getTime() 
					) {
				H0 = Double.parseDouble(aspm.getText().toString());
				H0_1 = Double.parseDouble(asbm.getText().toString());
				
				t0 = getTimeInDouble(now) - getTimeInDouble(sdf.parse(hspm.getText().toString()));
				T0 = getTimeInDouble(sdf.parse(hsbm.getText().toString())) - getTimeInDouble(sdf.parse(hspm.getText().toString()));
			} else if (now.getTime() >= horaPrimeiraBaixaMar.getTime() && 
					now.getTime() <= horaSegundaPreiaMar.getTime()
					) {
				
				// In the period from first low to second high, the start height is the first low
				// and the end height is the second high.
				H0_1 = Double.parseDouble(aspm.getText().toString());
				H0 = Double.parseDouble(apbm.getText().toString());
				
				t1_0 = getTimeInDouble(now) - getTimeInDouble(sdf.parse(hpbm.getText().toString()));
				T0_1 = getTimeInDouble(sdf.parse(hspm.getText().toString())) - getTimeInDouble(sdf.parse(hpbm.getText().toString()));
			} else {
				// The current time lies in none of the three periods, so no height is computed.
				return -1;
			}
			
			// Only the first two periods set T0, and the third sets only t1_0/T0_1.
			if(T0 > 0) {
				// Half-cosine from A to B. With A=3, B=1, t=1.5 h and T=6 h, the height is 2 +
				// 1*cos(PI/4) ≈ 2.71.
				altura = (
							(
								(H0 + H0_1) / 2.0 + 
								(H0 - H0_1) / 2.0 * Math.cos(Math.PI * (t0 / T0))
							)
						 );
			} else {
				altura = (
						(
							(H0 + H0_1) / 2.0 + 
							(H0 - H0_1) / 2.0 * Math.cos(Math.PI * (t1_0 / T0_1))
						)
					 );
			}
		} catch (Exception e) {
			return altura;
		}
		return altura;
	}

    /**
     * Converts the time of day to decimal hours, ignoring the date. For example, 14:30 gives 14 +
     * 30/60 = 14.5.
     */
    private double getTimeInDouble(Date d) {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String horas[] = dateFormat.format(d).split(":");
		
		double decimalHours = Integer.parseInt(horas[0]);
		decimalHours += (double) Integer.parseInt(horas[1]) / 60;
		
		return decimalHours;
    }
}
