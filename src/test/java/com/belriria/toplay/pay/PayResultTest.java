package com.belriria.toplay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

	@Test
	public void theResultStatusIsReadFromThePaymentAnswer() {
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}");
		PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消};result={}");

		assertEquals("9000", paid.getResultStatus());
		assertEquals("6001", cancelled.getResultStatus());
		assertNull(new PayResult(null).getResultStatus());
	}
}
