/*
 * Facade that forwards each banking operation (echo, balance enquiry, fund transfer, reversal,
 * account inquiry) to an injected IISO8583Tasks and returns its ApplicationResponse.
 * Synchronous-mode methods call initialiseImproved before each request, while the multiplex
 * methods call initMuxChannelManager first. Most methods start from a failed "Nothing done yet"
 * response, which is returned unchanged when the tasks object is absent or an exception is caught
 * and printed. setIiso8583Tasks must be called first, because reversal, accountValidation and the
 * multiplex methods use the field without a guard.
 */
package com.dalbetra.iso8583.entrypoint;

import com.dalbetra.iso8583.aop.LogExecutionTime;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583Tasks;

import org.jpos.util.NameRegistrar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class DalbeTraISOEntryPoint implements IISOEntryPoint{

	private static final Logger log= LoggerFactory.getLogger(DalbeTraISOEntryPoint.class);
	
	/**
	 * Only the setter assigns this; while it is null, the guarded methods return their default
	 * failed response.
	 */
	private IISO8583Tasks iiso8583Tasks;

	public void setIiso8583Tasks(IISO8583Tasks iiso8583Tasks) {
		this.iiso8583Tasks = iiso8583Tasks;
	}


	/**
	 * The boolean from initialiseImproved is ignored here. If sendEcho returns null, the status
	 * print throws, the catch block prints it, and null is returned.
	 */
	public ApplicationResponse echo() {
		ApplicationResponse applicationResponse=new ApplicationResponse();
		applicationResponse.setStatus(false);
		applicationResponse.setMessage("Nothing done yet");
		try{
			if(this.iiso8583Tasks!=null)
			{
				System.out.println("before initializing in echo");
				this.iiso8583Tasks.initialiseImproved();
				System.out.println("After initializing in echo");
				applicationResponse= this.iiso8583Tasks.sendEcho();
				if(applicationResponse!=null)
					System.out.println("Application response is not null");
				else
					System.out.println("Application response is null");
				System.out.println("Application Status : " + applicationResponse.getStatus());
				System.out.println("Application Message : " + applicationResponse.getMessage());
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception is:" + e.toString());
			e.printStackTrace();
		}
		
		return applicationResponse;
	}

		
	/**
	 * Initialisation is attempted but its result is not checked before the balance lookup is
	 * delegated.
	 */
	public ApplicationResponse balanceEnquiry(String accountnumber) {
		ApplicationResponse applicationResponse=new ApplicationResponse();
		applicationResponse.setStatus(false);
		applicationResponse.setMessage("Nothing done yet");
		try{
			if(this.iiso8583Tasks!=null)
			{
				this.iiso8583Tasks.initialiseImproved();
				applicationResponse=this.iiso8583Tasks.getAccountBalance(accountnumber); 
				System.out.println("Application response Status for balance Enquiry  : " + applicationResponse.getStatus());
				System.out.println("Application response Message for balance Enquiry : " + applicationResponse.getMessage());
			}
		}
		catch(Exception e1){
			e1.printStackTrace();
		}
		
		return applicationResponse;
	}

	
	/**
	 * Synchronized on this instance, so only one synchronous transfer runs at a time per entry
	 * point. It reports "Could Not Initialize The ISO System" when initialiseImproved returns
	 * false, and the default response when an exception is caught.
	 */
	@LogExecutionTime(level = Level.INFO, message = "fund transfer (synchronous mode)")
	@Override
	public synchronized ApplicationResponse transferFund(FundTransferParams fundTransferParams) {
		ApplicationResponse applicationResponse=new ApplicationResponse();
		applicationResponse.setStatus(false);
		applicationResponse.setMessage("Nothing done yet");
		
		try{
			if(this.iiso8583Tasks!=null)
			{
				if(this.iiso8583Tasks.initialiseImproved())
				{
					applicationResponse=this.iiso8583Tasks.transferFund(fundTransferParams);
					log.info("Application Status From ISOEntryPoint : {}", applicationResponse.toString());
				}
				else
				{
					applicationResponse.setStatus(false);
					applicationResponse.setMessage("Could Not Initialize The ISO System");
				}

			}
		}
		catch(Exception e1){ 
			log.info("Exception inside isoEntryPoint:{}", e1.getMessage());
			e1.printStackTrace();
			}
		return applicationResponse;
	}

	
	
	/**
	 * Uses the same tasks.transferFund call as transferFund. The initialisation-failure message is
	 * set only when the tasks object is null, so a false initialiseImproved returns the default
	 * narration message.
	 */
	public synchronized ApplicationResponse transferFundWithNarration(FundTransferParams fundTransferParams) {
		ApplicationResponse applicationResponse = new ApplicationResponse();
		applicationResponse.setStatus(false);
		applicationResponse.setMessage("Nothing done yet transfer fund with Naration Enabled");
		
		try {
			if (this.iiso8583Tasks != null) {
				if (this.iiso8583Tasks.initialiseImproved()) {
					applicationResponse = this.iiso8583Tasks.transferFund(fundTransferParams);
				}
			} else {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage("Could Not Initialize The ISO System");
			}
		} catch (Exception e1) {
			log.info("Exception in  isoEntry point:" + e1.getMessage());
			e1.printStackTrace();
		}
		return applicationResponse;
	}
	
	/**
	 * Not synchronized. Only a NameRegistrar lookup failure from the mux setup is caught and
	 * turned into a fixed failure message; any other exception reaches the caller.
	 */
	@LogExecutionTime(level = Level.INFO, message = "fund transfer (multiplex mode)")
	public ApplicationResponse transferFundByMultiplex(FundTransferParams fundTransferParams){
		ApplicationResponse applicationResponse=new ApplicationResponse();
		try{
			this.iiso8583Tasks.initMuxChannelManager();
			applicationResponse=this.iiso8583Tasks.transferFundByMultiplex(fundTransferParams);
		}catch(NameRegistrar.NotFoundException e){
			log.info("mux initialization problem.{}",e.getMessage(),e);
			applicationResponse.setStatus(false);
			applicationResponse.setMessage("Could Not Initialize channel manager");
		}

		return applicationResponse;
	}
	
	/**
	 * No initialisation step and no exception handling: doReversal's response is logged and passed
	 * through as is.
	 */
	@LogExecutionTime(level = Level.INFO, message = "reversal (synchronous mode)")
	public ApplicationResponse reversal(ISOReversalParams isoReversalParams){
		ApplicationResponse applicationResponse = this.iiso8583Tasks.doReversal(isoReversalParams);
		log.info("application reversal response:{}", applicationResponse);
		return applicationResponse;
	}

	/**
	 * Follows the same mux setup and error handling as transferFundByMultiplex, then delegates to
	 * doReversalByMultiplex.
	 */
	@LogExecutionTime(level = Level.INFO, message = "reversal (multiplex mode)")
	public ApplicationResponse reversalByMultiplex(ISOReversalParams isoReversalParams){
		ApplicationResponse applicationResponse = new ApplicationResponse();
		try{
			this.iiso8583Tasks.initMuxChannelManager();
			applicationResponse = this.iiso8583Tasks.doReversalByMultiplex(isoReversalParams);
		}catch(NameRegistrar.NotFoundException e){
			log.info("mux initialization problem.{}",e.getMessage(),e);
			applicationResponse.setStatus(false);
			applicationResponse.setMessage("Could Not Initialize channel manager");
		}
		
		return applicationResponse;
	}
	

	/**
	 * Wraps the trace id in a fresh ISOReversalParams and takes the same doReversal path as
	 * reversal, after an unchecked initialisation; exceptions are only printed.
	 */
	@Deprecated
	public ApplicationResponse reverseTransferFund(Long clientRequestTraceId) {
		ApplicationResponse applicationResponse=new ApplicationResponse();
		applicationResponse.setStatus(false);
		applicationResponse.setMessage("Nothing done yet");
		
		try{
			if(this.iiso8583Tasks!=null)
			{
				this.iiso8583Tasks.initialiseImproved();
				ISOReversalParams isoReversalParams=new ISOReversalParams();
				isoReversalParams.setClientRequestTraceId(clientRequestTraceId);

				applicationResponse=this.iiso8583Tasks.doReversal(isoReversalParams);

			}
		}
		catch(Exception e1){ System.out.println("Exception:" + e1.toString());}
		return applicationResponse;
	}

	/**
	 * Not declared in IISOEntryPoint. It initialises without checking the result and returns
	 * accountInquiry's response directly.
	 */
	public ApplicationResponse accountValidation(String accountNumber) {
		this.iiso8583Tasks.initialiseImproved();
		return this.iiso8583Tasks.accountInquiry(accountNumber);
	}
	

}
