package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.CbsFixture;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.entrypoint.DalbeTraISOEntryPoint;
import com.dalbetra.iso8583.example.Example;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.IISO8583Messages;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.packager.GenericPackager;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Every bank message manager's transfer packs with the shipped packager and is applied by the CBS stand-in. */
class EveryMessageManagerTest {

    @Test
    void everyManagersTransferPacksAndIsApplied() throws Exception {
        Set<BeanDefinition> managers = managers();
        // Pins the scan result to 32 classes, so adding or removing a manager changes this count.
        assertEquals(32, managers.size());
        GenericPackager packager = new GenericPackager("packager.xml");
        // Failures are collected instead of asserted one by one, so one faulty manager doesn't
        // hide the others.
        List<String> failures = new ArrayList<>();
        try (CbsFixture cbs = new CbsFixture("cbs.properties")) {
            for (BeanDefinition manager : managers) {
                String name = manager.getBeanClassName();
                try (AnnotationConfigApplicationContext context = cbs.context("manager=" + name)) {
                    ISOMsg message = context.getBean(IISO8583Messages.class)
                            .isoMsgFundTransfer(Example.transferParams(context, "0101524000001", "0101524000002", "1.00"));
                    message.setPackager(packager);
                    // Packing throws if a field doesn't fit the shipped packager's definitions.
                    // The catch below records that as this manager's failure.
                    message.pack();

                    DalbeTraISOEntryPoint entryPoint = context.getBean(DalbeTraISOEntryPoint.class);
                    double before = entryPoint.balanceEnquiry("0101524000002").getAccountBalances().getLedgerBalance();
                    ApplicationResponse transfer = Example.run(context, "transfer", "0101524000001", "0101524000002", "1.00");
                    double after = entryPoint.balanceEnquiry("0101524000002").getAccountBalances().getLedgerBalance();
                    // The balance must rise by exactly 1.0, for example from 1000.0 to 1001.0. Any
                    // other result, or a failed status, is recorded with the before and after
                    // balances.
                    if (!transfer.getStatus() || after != before + 1) {
                        failures.add(name + ": " + transfer.getMessage() + " (" + before + " -> " + after + ")");
                    }
                    // a transfer that can't be built in full (here: no amount) is not sent
                    FundTransferParams withoutAmount = Example.transferParams(context, "0101524000001", "0101524000002", "1.00");
                    withoutAmount.setTransactionAmount(null);
                    ApplicationResponse notBuilt = entryPoint.transferFund(withoutAmount);
                    // A transfer without an amount counts as wrongly sent if it succeeds or
                    // carries a request message.
                    if (notBuilt.getStatus() || notBuilt.getRequestISOMessage() != null) {
                        failures.add(name + ": sent without an amount: " + notBuilt.getMessage());
                    }
                } catch (Exception e) {
                    failures.add(name + ": " + e);
                }
            }
        }
        assertTrue(failures.isEmpty(), String.join("\n", failures));
    }

    @Test
    void everyManagersAccountEnquiriesCarryTheirOwnTraceNumbers() throws Exception {
        List<String> repeated = new ArrayList<>();
        for (BeanDefinition manager : managers()) {
            // Only messages are built in this loop, so the CBS port given to the context is not
            // reached here.
            try (AnnotationConfigApplicationContext context = CbsFixture.context(1, "manager=" + manager.getBeanClassName())) {
                IISO8583Messages messages = context.getBean(IISO8583Messages.class);
                ISOMsg first = messages.accountEnquiry("0101524000001");
                // Keeps the two enquiries at least 2 ms apart, so a trace number taken from the
                // clock can't repeat just because both were built in the same millisecond.
                Thread.sleep(2);
                // a manager that builds no account enquiry gives null
                if (first != null && first.getString(11).equals(messages.accountEnquiry("0101524000001").getString(11))) {
                    repeated.add(manager.getBeanClassName() + ": " + first.getString(11));
                }
            }
        }
        assertTrue(repeated.isEmpty(), String.join("\n", repeated));
    }

    @Test
    void nabilCreditsByTheDestinationsBranchAndRelianceEnquiryCarriesDateAndTime() throws Exception {
        try (AnnotationConfigApplicationContext nabil = CbsFixture.context(1, "manager=" + ISO8583NabilMessageManager.class.getName())) {
            ISOMsg transfer = nabil.getBean(IISO8583Messages.class)
                    .isoMsgFundTransfer(Example.transferParams(nabil, "0101524000001", "2201524000009", "1.00"));
            assertTrue(transfer.getString(103).endsWith("22      2201524000009"), transfer.getString(103));
        }
        try (AnnotationConfigApplicationContext reliance = CbsFixture.context(1, "manager=" + ISO8583RelianceFinanceMessageManager.class.getName())) {
            String field7 = reliance.getBean(IISO8583Messages.class).accountEnquiry("0101524000001").getString(7);
            // Field 7 must be 10 characters long, and its first four must be today's month and day
            // as MMdd.
            assertEquals(10, field7.length(), field7);
            assertEquals(new SimpleDateFormat("MMdd").format(new Date()), field7.substring(0, 4));
        }
    }

    static Set<BeanDefinition> managers() {
        // Passing false turns off the default annotation filters, so only classes assignable to
        // the manager interface are found. The scan keeps only concrete, independent classes.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(IISO8583MessageManager.class));
        return scanner.findCandidateComponents("com.dalbetra.iso8583.manager.impl");
    }
}
